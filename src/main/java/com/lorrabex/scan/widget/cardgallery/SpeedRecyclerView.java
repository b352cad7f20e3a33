/*
 * RecyclerView that limits fling speed and can attach a fast scroller. fling clamps each axis to
 * ±15000 before handing it to the stock fling. When attribute 0 is true, the constructor builds a
 * FixedFastScroller from the thumb and track drawables and uses the same pair for both axes.
 */
package com.lorrabex.scan.widget.cardgallery;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lorrabex.scan.R;
import com.lorrabex.scan.widget.FixedFastScroller;

public class SpeedRecyclerView extends RecyclerView {

    private final static int FLING_MAX_VELOCITY = 15000;  // 自定义最大滑速度
    private static final float FLING_SCALE_DOWN_FACTOR = 0.5f; //可以根据体验进行调整

    public SpeedRecyclerView(Context context) {
        this(context, null);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed through so that theme defaults apply to these attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpeedRecyclerView, defStyleAttr, 0);
        boolean initiallyEnabled = a.getBoolean(0, false);
        if (initiallyEnabled) {
            // The cast throws ClassCastException if the drawable is not a state list; a missing
            // drawable comes through as null, and initFastScroller rejects it.
            StateListDrawable verticalThumbDrawable =
                    (StateListDrawable) a.getDrawable(1);
            Drawable verticalTrackDrawable =
                    a.getDrawable(2);
            // 横向与纵向使用相同的图片
            initFastScroller(verticalThumbDrawable, verticalTrackDrawable, verticalThumbDrawable, verticalTrackDrawable);
        }
        // Recycled only after every attribute has been read.
        a.recycle();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(solveVelocity(velocityX), solveVelocity(velocityY));
    }

    /**
     * Example: 20000 gives 15000, -20000 gives -15000, and 0 falls to the else branch and stays 0.
     */
    private int solveVelocity(int velocity) {
        if (velocity > 0) {
            return Math.min(velocity, FLING_MAX_VELOCITY);
        } else {
            return Math.max(velocity, -FLING_MAX_VELOCITY);
        }
    }

    //初始化快速指示器
    private void initFastScroller(@Nullable StateListDrawable verticalThumbDrawable, @Nullable Drawable verticalTrackDrawable, @Nullable StateListDrawable horizontalThumbDrawable, @Nullable Drawable horizontalTrackDrawable) {
        // All four drawables must be present, even though here the vertical pair is passed twice.
        if (verticalThumbDrawable == null || verticalTrackDrawable == null || horizontalThumbDrawable == null || horizontalTrackDrawable == null) {
            throw new IllegalArgumentException("Trying to set fast scroller without both required drawables.");
        }
        Resources resources = getContext().getResources();
        // Thickness and minimum range are rounded to pixel sizes, while the margin uses the
        // truncating pixel offset.
        new FixedFastScroller(this, verticalThumbDrawable, verticalTrackDrawable,
                horizontalThumbDrawable, horizontalTrackDrawable,
                resources.getDimensionPixelSize(R.dimen.fastscroll_default_thickness),
                resources.getDimensionPixelSize(R.dimen.fastscroll_minimum_range),
                resources.getDimensionPixelOffset(R.dimen.fastscroll_margin));
    }

}
