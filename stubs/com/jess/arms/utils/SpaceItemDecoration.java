/**
 * Stand-in for SpaceItemDecoration of the project's MVPArms copy (com.jess.arms.utils), which no
 * registry serves: even gaps of spacePx between the cells of a grid of spanCount columns, and
 * around its edge when includeEdge is set.
 */
package com.jess.arms.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacePx;
    private final boolean includeEdge;

    public SpaceItemDecoration(int spanCount, int spacePx, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacePx = spacePx;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = spacePx - column * spacePx / spanCount;
            outRect.right = (column + 1) * spacePx / spanCount;
            if (position < spanCount) {
                outRect.top = spacePx;
            }
            outRect.bottom = spacePx;
        } else {
            outRect.left = column * spacePx / spanCount;
            outRect.right = spacePx - (column + 1) * spacePx / spanCount;
            if (position >= spanCount) {
                outRect.top = spacePx;
            }
        }
    }
}
