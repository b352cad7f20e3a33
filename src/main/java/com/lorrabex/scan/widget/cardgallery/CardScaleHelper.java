/*
 * Builds a card gallery on a horizontal RecyclerView. An item decoration sizes and spaces the
 * cards, a scroll listener rescales every visible card, and CardLinearSnapHelper settles one card
 * in the middle. After the first layout the list jumps to the position given to setCurrentItemPos
 * and scales once.
 */
package com.lorrabex.scan.widget.cardgallery;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 卡片画廊：每张卡片比 RecyclerView 窄两边各 CARD_MARGIN_DP，滑动后停在居中的一张(CardLinearSnapHelper)，
 * 离中间越远的卡片越矮(最小 SCALE)
 */
public class CardScaleHelper {
    private static final float SCALE = 0.9f;
    private static final int CARD_MARGIN_DP = 40;
    private static final int CARD_SPACE_DP = 8;

    private RecyclerView mRecyclerView;
    private int mCurrentItemPos;
    private final CardLinearSnapHelper mLinearSnapHelper = new CardLinearSnapHelper();

    public void setCurrentItemPos(int currentItemPos) {
        mCurrentItemPos = currentItemPos;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        float density = recyclerView.getResources().getDisplayMetrics().density;
        int margin = (int) (CARD_MARGIN_DP * density);
        int space = (int) (CARD_SPACE_DP * density);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 卡片宽度随 RecyclerView 的宽度；首尾两张留出边距，才能停在中间
                view.getLayoutParams().width = parent.getWidth() - 2 * margin;
                int position = parent.getChildAdapterPosition(view);
                // Inner cards get space / 2 on each side, so neighbours are space apart, while the
                // two ends get margin; at density 2, margin is 80 px and space 16 px, so on a 720
                // px list each card is 560 px wide.
                outRect.left = position == 0 ? margin : space / 2;
                outRect.right = position == state.getItemCount() - 1 ? margin : space / 2;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scaleCards();
            }
        });
        mLinearSnapHelper.attachToRecyclerView(recyclerView);
        // This runs after the first layout, so setCurrentItemPos must be called before then; an
        // offset of margin - space / 2 plus the card's own space / 2 puts its left edge at margin,
        // which centres it.
        recyclerView.post(() -> {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(mCurrentItemPos, mCurrentItemPos == 0 ? 0 : margin - space / 2);
            // Posted again so the scaling sees the layout after the jump.
            recyclerView.post(this::scaleCards);
        });
    }

    private void scaleCards() {
        float center = mRecyclerView.getWidth() / 2f;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View card = mRecyclerView.getChildAt(i);
            float distance = Math.abs((card.getLeft() + card.getRight()) / 2f - center);
            float fraction = card.getWidth() == 0 ? 0 : Math.min(1f, distance / card.getWidth());
            // The scale falls linearly with distance from the centre, measured in card widths: 1
            // at the centre, 0.95 half a card away, and 0.9 from one card away on.
            card.setScaleY(1 - (1 - SCALE) * fraction);
        }
    }
}
