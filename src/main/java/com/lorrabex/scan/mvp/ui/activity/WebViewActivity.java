/*
 * Shows one web page in an X5 web view, taking its address from the launching intent's "url"
 * extra, and reacts to flings that start near the screen edges. initData stores that address as
 * the reference origin, configures the view and loads the page. When a page finishes, an app token
 * is written into its localStorage only if isTrustedOrigin accepts that page's URL. Pages that
 * open a new window share one secondary web view stacked in the container. dispatchTouchEvent
 * measures gestures and posts flip messages to GestureEventHandler, and onDestroy tears everything
 * down.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.X5WebView;
import com.lorrabex.scan.di.component.DaggerWebViewComponent;
import com.lorrabex.scan.di.module.WebViewModule;
import com.lorrabex.scan.mvp.contract.WebViewContract;
import com.lorrabex.scan.mvp.presenter.WebViewPresenter;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.module.ClientModule;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.socks.library.KLog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewActivity extends BaseActivity<WebViewPresenter> implements WebViewContract.View {

    /**
     * These three fields are filled by WebViewActivity_ViewBinding and set to null again on
     * unbind, which is why the callbacks below check for null.
     */
    @BindView(R.id.rl_web_view_container)
    RelativeLayout rlWebViewContainer;
    @BindView(R.id.web_view_panorama)
    X5WebView mWebView;
    @BindView(R.id.progress_bar_top)
    ProgressBar mWebviewProgressBar;

    /**
     * Created by onCreateWindow on the first popup request and reused for later ones; it is null
     * whenever no popup view exists.
     */
    private X5WebView mSecondaryWebView;
    /**
     * Lives from the first event of a gesture until its ACTION_UP, where it is recycled, so each
     * gesture starts from an empty tracker.
     */
    private VelocityTracker mVelocityTracker;
    //use to handle flipping completing event
    private GestureEventHandler mGestureEventHandler = new GestureEventHandler();
    /**
     * Window coordinates of the latest ACTION_DOWN, compared with the ACTION_UP position to decide
     * the direction of a flip.
     */
    private float cacheLastDownPosX = 0.0f;
    private float cacheLastDownPosY = 0.0f;
    /**
     * Stays null when no url extra was given, which makes isTrustedOrigin reject every page.
     */
    private Uri mTrustedUri;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerWebViewComponent
                .builder()
                .appComponent(appComponent)
                .webViewModule(new WebViewModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_web_view;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("url");
        mTrustedUri = url == null ? null : Uri.parse(url);
        initWebView();
        mWebView.loadUrl(url);
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // The cache, database and geolocation stores go into private app directories, which getDir
        // creates if they are absent.
        webSettings.setAppCachePath(this.getDir("app_x5_cache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(this.getDir("x5_databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("x5_geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        // plain-HTTP scripts are blocked in secure pages, images and media load as in a browser
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Needed so that onCreateWindow below is called when a page asks to open a new window.
        webSettings.setSupportMultipleWindows(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // Any value other than 100 shows the bar at that percentage, and 100 hides it.
                if (i != 100) {
                    if (mWebviewProgressBar != null) {
                        mWebviewProgressBar.setVisibility(android.view.View.VISIBLE);
                        mWebviewProgressBar.setProgress(i);
                    }
                } else {
                    if (mWebviewProgressBar != null) {
                        mWebviewProgressBar.setVisibility(android.view.View.GONE);
                    }
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                KLog.e("onCreateWindow");
                // Only a message carrying a WebViewTransport can receive the new view. The
                // transport is given the secondary view, and sending the message hands it back to
                // the engine, which then loads the popup there. The method returns true in every
                // case, including when nothing was created.
                if (resultMsg != null && resultMsg.obj instanceof WebView.WebViewTransport) {
                    if (mSecondaryWebView == null) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        // Added on top of the main view at full size, so the popup covers it.
                        mSecondaryWebView = new X5WebView(WebViewActivity.this);
                        mSecondaryWebView.setLayoutParams(params);
                        rlWebViewContainer.addView(mSecondaryWebView);
                    }
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(mSecondaryWebView);
                    resultMsg.sendToTarget();
                    mSecondaryWebView.setVisibility(android.view.View.VISIBLE);
                }
                return true;
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The token is written only after a page whose URL passes isTrustedOrigin has
                // finished, so later navigations to other hosts do not receive it.
                if (isTrustedOrigin(url)) {
                    webView.evaluateJavascript("window.localStorage.setItem('alpcerToken','" + ClientModule.ALPCER_TOKEN + "');", null);
                }
            }
        });
    }

    /**
     * Accepts a URL when its host matches the launch URL's host, ignoring case, and either the URL
     * uses https or the launch URL itself used http. Example: if the app was launched on host H
     * over https, a finished page on H over http gives false, the same page over https gives true,
     * and any page on another host gives false.
     */
    private boolean isTrustedOrigin(String url) {
        if (mTrustedUri == null || url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return mTrustedUri.getHost() != null && mTrustedUri.getHost().equalsIgnoreCase(uri.getHost())
                && ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(mTrustedUri.getScheme()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Velocity is only accurate if the tracker sees every event of the gesture, so it is
        // created on first use and fed before the switch.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cacheLastDownPosX = ev.getX();
                cacheLastDownPosY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Fling thresholds come from the device configuration in pixels per second, scaled
                // for screen density.
                int minimumFlingVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
                int maximumFlingVelocity = ViewConfiguration.get(this).getScaledMaximumFlingVelocity();
                VelocityTracker tracker = mVelocityTracker;
                int pointId = ev.getPointerId(0);
                // Units of 1000 give pixels per second, capped at the device maximum. Only the
                // first pointer's velocity is used.
                tracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                float velocityY = tracker.getYVelocity(pointId);
                float velocityX = tracker.getXVelocity(pointId);

                // The faster axis decides the kind of flip. With vx -1500 and vy 200, the
                // horizontal branch runs if 1500 exceeds the fling minimum; because the finger
                // moved left, only right-to-left can match, and that also needs the press to start
                // beyond dp_340. Equal speeds on both axes match neither branch.
                if (Math.abs(velocityX) > minimumFlingVelocity && Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (cacheLastDownPosX < getResources().getDimension(R.dimen.dp_20)
                            && ev.getX() > cacheLastDownPosX) {//at the left flipping to the right
                        Message message = Message.obtain();
                        message.what = GestureEventHandler.EVENT_FLIP_LEFT_TO_RIGHT;
                        mGestureEventHandler.sendMessage(message);
                    } else if (cacheLastDownPosX > getResources().getDimension(R.dimen.dp_340)
                            && ev.getX() < cacheLastDownPosX) {
                        Message message = Message.obtain();
                        message.what = GestureEventHandler.EVENT_FLIP_RIGHT_TO_LEFT;
                        mGestureEventHandler.sendMessage(message);
                    }
                } else if (Math.abs(velocityY) > minimumFlingVelocity && Math.abs(velocityX) < Math.abs(velocityY)) {
                    // Vertical flips likewise need the press to start within dp_20 of the top, or
                    // below dp_600.
                    if (cacheLastDownPosY < getResources().getDimension(R.dimen.dp_20)
                            && ev.getY() > cacheLastDownPosY) {//at the top flipping to the bottom
                        Message message = Message.obtain();
                        message.what = GestureEventHandler.EVENT_FLIP_TOP_TO_BOTTOM;
                        mGestureEventHandler.sendMessage(message);
                    } else if (cacheLastDownPosY > getResources().getDimension(R.dimen.dp_600)
                            && ev.getY() < cacheLastDownPosY) {
                        Message message = Message.obtain();
                        message.what = GestureEventHandler.EVENT_FLIP_BOTTOM_TO_TOP;
                        mGestureEventHandler.sendMessage(message);
                    }
                }
                // Recycling here means the next ACTION_DOWN gets a new tracker, so the velocities
                // of separate gestures never mix.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            default:
                break;
        }

        // The event always goes on to normal dispatch, so the page still receives touches that
        // were also counted as flips.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMessage(@NonNull String message) {
        Preconditions.checkNotNull(message);
        UiUtils.snackbarText(message);
    }

    @Override
    public void launchActivity(@NonNull Intent intent) {
        Preconditions.checkNotNull(intent);
        UiUtils.startActivity(intent);
    }

    @Override
    public void killMyself() {
        finish();
    }

    /*
    * WebView::onPause()\onResume()
    * 原Webview:仅仅暂停当前的Webview的layout，parsing，javascripttimer。降低CPU功耗。
    * TBSChromium:用法同原Webview一致。
    * */
    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its parent, stopped, has JavaScript turned off and its history
        // cleared before it is destroyed.
        if (mWebView != null) {
            ViewParent viewParent = mWebView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        if (mSecondaryWebView != null) {
            ViewParent secondaryParent = mSecondaryWebView.getParent();
            if (secondaryParent != null) {
                ((ViewGroup) secondaryParent).removeView(mSecondaryWebView);
            }
            mSecondaryWebView.stopLoading();
            mSecondaryWebView.removeAllViews();
            mSecondaryWebView.destroy();
            mSecondaryWebView = null;
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        // Queued messages are removed before the handler is dropped, so a pending flip cannot
        // touch the web views that were just destroyed.
        if (mGestureEventHandler != null) {
            mGestureEventHandler.removeCallbacksAndMessages(null);
            mGestureEventHandler = null;
        }
        super.onDestroy();
    }

    /**
     * This is a non-static inner class, so it holds the activity and reads its web views directly
     * when a message arrives.
     */
    class GestureEventHandler extends Handler {
        static final int EVENT_FLIP_LEFT_TO_RIGHT = 0x00;
        static final int EVENT_FLIP_RIGHT_TO_LEFT = 0x01;
        static final int EVENT_FLIP_TOP_TO_BOTTOM = 0x02;
        static final int EVENT_FLIP_BOTTOM_TO_TOP = 0x03;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only the right-to-left case acts; the other three directions just log.
                case EVENT_FLIP_LEFT_TO_RIGHT:
                    KLog.e("strict left to right flipping");
                    break;
                case EVENT_FLIP_RIGHT_TO_LEFT:
                    KLog.e("strict right to left flipping");
                    // Closes the popup view if one is open. Otherwise it goes back one page in the
                    // main view, or shows a message when there is no history.
                    if (mSecondaryWebView != null) {
                        ViewParent viewParent = mSecondaryWebView.getParent();
                        if (viewParent != null) {
                            ((ViewGroup)viewParent).removeView(mSecondaryWebView);
                        }
                        mSecondaryWebView.stopLoading();
                        mSecondaryWebView.getSettings().setJavaScriptEnabled(false);
                        mSecondaryWebView.clearHistory();
                        mSecondaryWebView.clearView();
                        mSecondaryWebView.removeAllViews();
                        mSecondaryWebView.destroy();
                        mSecondaryWebView = null;
                    } else {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            showMessage("It's already the page one");
                        }
                    }
                    break;
                case EVENT_FLIP_TOP_TO_BOTTOM:
                    KLog.e("strict top to bottom flipping");

                    break;
                case EVENT_FLIP_BOTTOM_TO_TOP:
                    KLog.e("strict bottom to top flipping");
                    break;
            }
        }
    }

}
