/*
 * Hides and shows a FloatingActionButton in a CoordinatorLayout from nested vertical scrolls.
 * Scrolling toward the list's end slides the button below the parent, then makes it INVISIBLE.
 * Scrolling back makes it VISIBLE and slides it home. The static offDrag flag, shared by every
 * instance, freezes it in place.
 */
package com.lorrabex.scan.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;

/**
 * 列表向上滚动时把按钮滑出屏幕并设为 INVISIBLE，向下滚动时滑回；offDrag 为 true 时(多选删除)不隐藏
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    public static boolean offDrag;

    /**
     * CoordinatorLayout needs this two-argument constructor to create the behavior from a layout
     * attribute.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Only a pure vertical axis is accepted; returning false means onNestedScroll isn't called
        // for that scroll.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (offDrag) {
            return;
        }
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            // The distance from the button's top to the parent's bottom, so the translation moves
            // it just out of view.
            int distance = coordinatorLayout.getHeight() - child.getTop();
            ViewCompat.animate(child).translationY(distance).setInterpolator(new FastOutSlowInInterpolator())
                    .withEndAction(() -> child.setVisibility(View.INVISIBLE)).start();
        } else if (dyConsumed < 0 && child.getVisibility() == View.INVISIBLE) {
            child.setVisibility(View.VISIBLE);
            ViewCompat.animate(child).translationY(0).setInterpolator(new FastOutSlowInInterpolator()).start();
        }
    }
}
