/**
 * Stand-in for WebSettings of the Tencent browsing SDK (com.tencent.smtt.sdk), which no
 * registry serves: passes each setting to the android.webkit.WebSettings of the system WebView.
 */
package com.tencent.smtt.sdk;

import android.os.Build;

public class WebSettings {
    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        mSettings.setJavaScriptEnabled(enabled);
    }

    public void setDomStorageEnabled(boolean enabled) {
        mSettings.setDomStorageEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    public void setDatabaseEnabled(boolean enabled) {
        mSettings.setDatabaseEnabled(enabled);
    }

    /** The system WebView dropped the application cache in Android 13. */
    @SuppressWarnings("deprecation")
    public void setAppCacheEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT < 33) {
            mSettings.setAppCacheEnabled(enabled);
        }
    }

    /** The system WebView dropped the application cache in Android 13. */
    @SuppressWarnings("deprecation")
    public void setAppCachePath(String path) {
        if (Build.VERSION.SDK_INT < 33) {
            mSettings.setAppCachePath(path);
        }
    }

    @SuppressWarnings("deprecation")
    public void setDatabasePath(String path) {
        mSettings.setDatabasePath(path);
    }

    @SuppressWarnings("deprecation")
    public void setGeolocationDatabasePath(String path) {
        mSettings.setGeolocationDatabasePath(path);
    }

    public void setAllowContentAccess(boolean allow) {
        mSettings.setAllowContentAccess(allow);
    }

    public void setAllowFileAccessFromFileURLs(boolean flag) {
        mSettings.setAllowFileAccessFromFileURLs(flag);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
        mSettings.setAllowUniversalAccessFromFileURLs(flag);
    }

    /** Mixed content modes exist from Android 5.0; before that mixed content always loads. */
    public void setMixedContentMode(int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSettings.setMixedContentMode(mode);
        }
    }

    public void setSupportMultipleWindows(boolean support) {
        mSettings.setSupportMultipleWindows(support);
    }
}
