/*
 * Returning false from both touch hooks means the pager neither intercepts nor consumes touches.
 * Swipes therefore pass through, and pages change only through programmatic calls such as
 * setCurrentItem.
 */
package com.lorrabex.scan.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动翻页的 ViewPager：页面只随标签切换（相机页要先检查是否连着相机的 Wi-Fi）。
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
