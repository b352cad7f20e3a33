/*
 * Draws and handles fast-scroll bars for a RecyclerView. As an item decoration it paints a track
 * and thumb along the right and bottom edges on top of the items. As a touch listener it claims a
 * touch that starts on a bar and turns finger movement into scrollBy calls. The mDragging field
 * links the two roles: it picks the bar being dragged and gives that thumb its pressed look. Thumb
 * size and position come from the RecyclerView's scroll range, extent and offset.
 */
package com.lorrabex.scan.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * RecyclerView 的快速滚动条：右边的竖条和底边的横条(轨道 + 滑块)，拖动滑块按比例滚动列表。
 * 只有内容超出可见范围、且可见范围不小于 scrollbarMinimumRange 时才显示。构造时即挂到 RecyclerView 上。
 */
public class FixedFastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] EMPTY = {};

    private final RecyclerView mRecyclerView;
    private final StateListDrawable mVerticalThumb;
    private final Drawable mVerticalTrack;
    private final StateListDrawable mHorizontalThumb;
    private final Drawable mHorizontalTrack;
    /**
     * Thickness in pixels of both bars; it is also the width of the touch strip and the shortest
     * thumb length.
     */
    private final int mWidth;
    private final int mMinimumRange;
    private final int mMargin;
    /** 0 不拖动，1 拖竖条，2 拖横条 */
    private int mDragging;
    private float mLastTouch;

    public FixedFastScroller(RecyclerView recyclerView, StateListDrawable verticalThumbDrawable, Drawable verticalTrackDrawable,
                             StateListDrawable horizontalThumbDrawable, Drawable horizontalTrackDrawable,
                             int defaultWidth, int scrollbarMinimumRange, int margin) {
        mRecyclerView = recyclerView;
        mVerticalThumb = verticalThumbDrawable;
        mVerticalTrack = verticalTrackDrawable;
        mHorizontalThumb = horizontalThumbDrawable;
        mHorizontalTrack = horizontalTrackDrawable;
        mWidth = defaultWidth;
        mMinimumRange = scrollbarMinimumRange;
        mMargin = margin;
        // The constructor registers the scroller itself, so a second instance on the same
        // RecyclerView would draw and intercept touches a second time.
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
    }

    private boolean verticalShown() {
        int extent = mRecyclerView.computeVerticalScrollExtent();
        return mRecyclerView.computeVerticalScrollRange() > extent && mRecyclerView.getHeight() >= mMinimumRange;
    }

    private boolean horizontalShown() {
        int extent = mRecyclerView.computeHorizontalScrollExtent();
        return mRecyclerView.computeHorizontalScrollRange() > extent && mRecyclerView.getWidth() >= mMinimumRange;
    }

    /** 滑块在 length 长的轨道上的起点和长度 */
    private int[] thumb(int length, int offset, int extent, int range) {
        // The thumb length is proportional to the visible share but never less than mWidth, and
        // its start scales the offset over the track's free length; length 1000, extent 500, range
        // 2000 and offset 750 give size 250 and start 750 * 750 / 1500 = 375.
        int size = Math.max(mWidth, length * extent / range);
        int start = (length - size) * offset / Math.max(1, range - extent);
        return new int[]{start, size};
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int width = parent.getWidth();
        int height = parent.getHeight();
        if (verticalShown()) {
            int[] t = thumb(height - 2 * mMargin, parent.computeVerticalScrollOffset(),
                    parent.computeVerticalScrollExtent(), parent.computeVerticalScrollRange());
            mVerticalTrack.setBounds(width - mWidth, mMargin, width, height - mMargin);
            mVerticalTrack.draw(c);
            // Setting the pressed state while this bar is dragged lets the StateListDrawable show
            // its pressed image.
            mVerticalThumb.setState(mDragging == 1 ? PRESSED : EMPTY);
            mVerticalThumb.setBounds(width - mWidth, mMargin + t[0], width, mMargin + t[0] + t[1]);
            mVerticalThumb.draw(c);
        }
        if (horizontalShown()) {
            int[] t = thumb(width - 2 * mMargin, parent.computeHorizontalScrollOffset(),
                    parent.computeHorizontalScrollExtent(), parent.computeHorizontalScrollRange());
            mHorizontalTrack.setBounds(mMargin, height - mWidth, width - mMargin, height);
            mHorizontalTrack.draw(c);
            mHorizontalThumb.setState(mDragging == 2 ? PRESSED : EMPTY);
            mHorizontalThumb.setBounds(mMargin + t[0], height - mWidth, mMargin + t[0] + t[1], height);
            mHorizontalThumb.draw(c);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // The vertical bar is tested first, so a touch in the bottom-right corner where both
            // strips meet drags the vertical bar.
            if (verticalShown() && e.getX() >= rv.getWidth() - mWidth) {
                mDragging = 1;
                mLastTouch = e.getY();
            } else if (horizontalShown() && e.getY() >= rv.getHeight() - mWidth) {
                mDragging = 2;
                mLastTouch = e.getX();
            }
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of letting the list
        // scroll itself; mDragging is cleared only there, on up or cancel.
        return mDragging != 0;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (mDragging == 1) {
                int track = rv.getHeight() - 2 * mMargin;
                // Finger movement is scaled by range over track length; a 10 px move on a 1000 px
                // track with range 4000 scrolls 40 px.
                rv.scrollBy(0, (int) ((e.getY() - mLastTouch) * rv.computeVerticalScrollRange() / track));
                mLastTouch = e.getY();
            } else if (mDragging == 2) {
                int track = rv.getWidth() - 2 * mMargin;
                rv.scrollBy((int) ((e.getX() - mLastTouch) * rv.computeHorizontalScrollRange() / track), 0);
                mLastTouch = e.getX();
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            mDragging = 0;
        }
        // Redraws so the thumb follows the new offset and pressed state.
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
