/**
 * Stand-in for AbsCallback of OkGo (com.lzy.okgo), which no registry serves: convertResponse
 * turns the raw okhttp3 response into T on the network thread; onSuccess / onError are then
 * called on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    /** The request failed or convertResponse threw; response.getException() tells why. */
    public void onError(Response<T> response) {
    }
}
