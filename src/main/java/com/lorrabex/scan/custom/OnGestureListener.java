/*
 * Receives drag deltas in pixels, a fling's lift point and its velocity in pixels per second, and
 * an incremental scale around a focus point.
 */
package com.lorrabex.scan.custom;

/**
 * NewSiteGestureDetector 的回调：拖动、惯性滑动、缩放
 */
public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
