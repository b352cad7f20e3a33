/** Stand-in for AutoLayoutHelper of AndroidAutoLayout (com.zhy.autolayout), which no registry here serves: scales the px sizes children declared in XML from the design size (application meta-data design_width / design_height) to the screen size. */
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class AutoLayoutHelper {
    private final ViewGroup mHost;

    /**
     * LayoutParams that remember their design px sizes and can be scaled to the screen.
     */
    public interface AutoLayoutParams {
        void adjust(float scaleX, float scaleY);
    }

    public AutoLayoutHelper(ViewGroup host) {
        mHost = host;
    }

    public void adjustChildren() {
        Context context = mHost.getContext();
        int[] screen = ScreenUtils.getScreenSize(context, false);
        float scaleX = 1f;
        float scaleY = 1f;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // 没有设计稿尺寸时按 1:1 (px 原样)
            if (meta != null && meta.getInt("design_width") > 0 && meta.getInt("design_height") > 0) {
                scaleX = (float) screen[0] / meta.getInt("design_width");
                scaleY = (float) screen[1] / meta.getInt("design_height");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        for (int i = 0; i < mHost.getChildCount(); i++) {
            View child = mHost.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof AutoLayoutParams) {
                ((AutoLayoutParams) params).adjust(scaleX, scaleY);
            }
        }
    }
}
