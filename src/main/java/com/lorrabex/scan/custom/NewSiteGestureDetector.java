/*
 * Turns a view's raw touch events into drag, fling and pinch-scale callbacks on an
 * OnGestureListener. Every event goes first to the platform ScaleGestureDetector, which reports
 * scale. Then the detector averages the pointers still down and follows that point. A drag starts
 * only after the point moves at least the touch slop. The velocity tracker obtained on ACTION_DOWN
 * is read on ACTION_UP to decide on a fling, and it is recycled on ACTION_UP or ACTION_CANCEL.
 */
package com.lorrabex.scan.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 拖动 + 双指缩放手势识别。拖动量取所有手指的中心点位移，所以单指、双指都能平移；
 * 抬起时速度足够则回调 onFling。
 */
public class NewSiteGestureDetector {
    private final OnGestureListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final float mTouchSlop;
    private final float mMinimumVelocity;
    /**
     * Obtained on ACTION_DOWN and null after ACTION_UP or ACTION_CANCEL, which is why MOVE and UP
     * check it before use.
     */
    private VelocityTracker mVelocityTracker;
    private float mLastTouchX;
    private float mLastTouchY;
    private boolean mIsDragging;

    public NewSiteGestureDetector(Context context, OnGestureListener listener) {
        mListener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the ratio since the previous scale event, so the listener
                // multiplies it into its current scale.
                mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        // 中心点：抬起的手指不计入
        int skipIndex = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        // Example: fingers at (100,200) and (300,400); when the second lifts, skipIndex is 1 and
        // the focus is (100,200) instead of (200,300).
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += ev.getX(i);
            sumY += ev.getY(i);
            count++;
        }
        float focusX = count > 0 ? sumX / count : ev.getX();
        float focusY = count > 0 ? sumY / count : ev.getY();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = focusX;
                mLastTouchY = focusY;
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // 手指数变化时中心点会跳变，重新取起点
                mLastTouchX = focusX;
                mLastTouchY = focusY;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = focusX - mLastTouchX;
                float dy = focusY - mLastTouchY;
                if (!mIsDragging) {
                    // Until the slop is crossed the start point stays fixed: with a slop of 24, a
                    // move of (10,10) is 14.1 and does nothing, then (20,20) is 28.3 and reports
                    // the whole (20,20) in one onDrag.
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    mLastTouchX = focusX;
                    mLastTouchY = focusY;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mLastTouchX = focusX;
                    mLastTouchY = focusY;
                    mVelocityTracker.addMovement(ev);
                    // 1000 gives pixels per second, the same unit as mMinimumVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vX = mVelocityTracker.getXVelocity();
                    float vY = mVelocityTracker.getYVelocity();
                    // Either axis alone can trigger a fling: vX -900 and vY 30 against a minimum
                    // of 150 gives a fling.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
                        mListener.onFling(mLastTouchX, mLastTouchY, vX, vY);
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;
        }
        // Returns true for every event, ACTION_DOWN included, so a caller that returns it from
        // onTouchEvent keeps receiving the rest of the gesture.
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
