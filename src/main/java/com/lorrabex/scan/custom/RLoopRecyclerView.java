/*
 * Attaching a LoopAdapter also scrolls straight to its middle position.
 */
package com.lorrabex.scan.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lorrabex.scan.mvp.ui.adapter.LoopAdapter;

/**
 * 循环滚动的列表：设置 LoopAdapter 后停在中间，向两边都可以一直滚动
 */
public class RLoopRecyclerView extends RecyclerView {

    public RLoopRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is an overload, not an override: a call typed as RecyclerView.Adapter runs the base
     * method and skips the scroll.
     */
    public void setAdapter(LoopAdapter adapter) {
        super.setAdapter(adapter);
        scrollToPosition(adapter.getMiddlePosition());
    }
}
