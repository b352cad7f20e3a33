/**
 * Stand-in for WebChromeClient of the Tencent browsing SDK (com.tencent.smtt.sdk), which no
 * registry serves: browser callbacks of {@link WebView}, fed from android.webkit.WebChromeClient.
 */
package com.tencent.smtt.sdk;

import android.os.Message;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * resultMsg.obj is a {@link WebView.WebViewTransport}: put the new WebView in it and send
     * the message to open the window.
     *
     * @return true if a window is created
     */
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }
}
