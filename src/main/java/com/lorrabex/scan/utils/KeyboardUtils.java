/*
 * Hides the soft keyboard for an activity and estimates whether it is showing by comparing the
 * visible window frame with the decor view height.
 */
package com.lorrabex.scan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class KeyboardUtils {

    /**
     * 收起软键盘
     */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Falls back to the decor view so a window token exists even when no view has focus.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 软键盘是否显示：窗口可见区域比根布局矮出四分之一以上
     */
    public static boolean isSoftInputVisible(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // With a decor height of 2000 and a visible bottom of 1300, 700 > 500 means visible; a gap
        // of 100 px, such as a navigation bar, does not count.
        return decorView.getHeight() - rect.bottom > decorView.getHeight() / 4;
    }
}
