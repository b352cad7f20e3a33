/**
 * Stand-in for WebViewClient of the Tencent browsing SDK (com.tencent.smtt.sdk), which no
 * registry serves: page callbacks of {@link WebView}, fed from android.webkit.WebViewClient.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {

    /** @return true if the app handles the url itself, false to let the WebView load it */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
