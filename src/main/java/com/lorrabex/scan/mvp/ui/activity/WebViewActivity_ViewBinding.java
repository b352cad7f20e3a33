/*
 * Looks up the web view, progress bar and container in WebViewActivity's layout by ID, casts each
 * one to the declared type and stores it in the activity's fields; unbind() clears those fields
 * again.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.X5WebView;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target) {
        // Searches from the window's decor view, so the content view must be set first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view_panorama, "field 'mWebView'", X5WebView.class);
        target.mWebviewProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_top, "field 'mWebviewProgressBar'", ProgressBar.class);
        target.rlWebViewContainer = Utils.findRequiredViewAsType(source, R.id.rl_web_view_container, "field 'rlWebViewContainer'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        // The bindings can be cleared only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
        target.mWebviewProgressBar = null;
        target.rlWebViewContainer = null;
    }
}
