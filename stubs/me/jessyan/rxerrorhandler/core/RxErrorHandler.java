/**
 * Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler), which no registry serves. The app's
 * presenters only take it in and keep it; it hands errors to a listener.
 */
package me.jessyan.rxerrorhandler.core;

public class RxErrorHandler {
    public interface ResponseErrorListener {
        void handleResponseError(Throwable t);
    }

    private final ResponseErrorListener mListener;

    public RxErrorHandler(ResponseErrorListener listener) {
        this.mListener = listener;
    }

    public void handleError(Throwable t) {
        mListener.handleResponseError(t);
    }
}
