/** Stand-in for ScreenUtils of AndroidAutoLayout (com.zhy.autolayout), which no registry here serves: the screen size in pixels. */
package com.zhy.autolayout.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * [0] width, [1] height of the display; without the status bar unless useDeviceSize.
     */
    public static int[] getScreenSize(Context context, boolean useDeviceSize) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int[] size = {dm.widthPixels, dm.heightPixels};
        if (!useDeviceSize) {
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                size[1] -= context.getResources().getDimensionPixelSize(id);
            }
        }
        return size;
    }
}
