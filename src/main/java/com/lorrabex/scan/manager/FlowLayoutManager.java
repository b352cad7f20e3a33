/*
 * Lays out RecyclerView items in rows that run left to right and wrap, and scrolls them
 * vertically. onLayoutChildren places each item at its row position minus the scroll offset and
 * records the content height. scrollVerticallyBy moves the attached views by a clamped amount,
 * using the same two fields. Every item is laid out and stays attached on each pass, so scrolling
 * only shifts views and never adds or recycles them.
 */
package com.lorrabex.scan.manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局:子项从左到右排列,一行放不下就换到下一行,可上下滚动
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Pixels scrolled down from the top of the content, kept between 0 and mContentHeight minus
     * the view height.
     */
    private int mScrollOffset = 0;
    /**
     * Total row height plus top and bottom padding, set by the last layout pass.
     */
    private int mContentHeight = 0;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            mScrollOffset = 0;
            mContentHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // 本行放不下就换行(行首的子项总是放在本行)
            if (x + w > right && x > left) {
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            // Example: item widths 60, 50 and 30 in a 100px row; the 50 wraps to y 20 (the first
            // row's height), and the 30 joins it at x 50.
            layoutDecoratedWithMargins(child, x, y - mScrollOffset, x + w, y + h - mScrollOffset);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        mContentHeight = y + lineHeight + getPaddingBottom();
        int laidOutOffset = mScrollOffset;
        // A shorter content clamps the offset, e.g. offset 200, content 500, view 400 gives 100;
        // the children then shift back by the difference. A negative limit becomes 0.
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, mContentHeight - getHeight()));
        offsetChildrenVertical(laidOutOffset - mScrollOffset);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, mContentHeight - getHeight());
        // dy is cut so the offset stays in range, e.g. offset 30 with dy -50 consumes only -30;
        // returning less than dy marks the edge.
        int consumed = Math.max(-mScrollOffset, Math.min(dy, maxOffset - mScrollOffset));
        mScrollOffset += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
