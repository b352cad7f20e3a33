/*
 * Draws a horizontal row of text labels that the user drags sideways, and highlights whichever
 * label lies under the view's center line. showItems measures each label with the normal paint and
 * caches the widths. It also computes mTotalLength as the distance from the first label's center
 * to the last label's center, and sets mTotalSlidingX so the chosen label starts centered.
 * onMeasure stores the size and center that onDraw needs; onDraw lays the labels out from the
 * center plus mTotalSlidingX and records the highlighted index. onTouchEvent shifts mTotalSlidingX
 * by each drag step, keeps it within [-mTotalLength, 0] and redraws, so getSelectedItemPos
 * reflects the last draw.
 */
package com.lorrabex.scan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrabex.scan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件描述：文字比例尺控件
 */

public class TextScaleView extends View {

    /**
     * Kept so that init() and onDraw() can read dimension resources.
     */
    private Context mContext;

    /**
     * Paints for normal labels, the label under the center, and the indicator dot; both text
     * paints center the text on the x passed to drawText.
     */
    private Paint mTextPaint = new Paint();
    private Paint mSelectedTextPaint = new Paint();
    private Paint mIndicatorPaint = new Paint();

    // 文字与左侧空格
    private int mTextElementMarginLeft;
    // 文字与右侧空格
    private int mTextElementMarginRight;
    //文字高度
    private float mTextHeight;
    private int mTextMarginTop;
    private int mTextMarginBottom;
    private float mTextSize;
    private float mSelectedTextSize;
    private float mSelectedTextHeight;
    private int mSelectedTextColor;
    private int mTextColor;
    private int mIndicatorColor;
    private float mIndicatorHeight;

    // 滑动距离
    private int mTotalSlidingX;
    /**
     * Finger x at the last handled touch event; each ACTION_MOVE measures its step from here.
     */
    private int mDownX;
    // 刻度尺文字总长度
    private int mTotalLength;

    /**
     * Measured width and height, and their halves, refreshed in onMeasure; onDraw uses the half
     * width as the selection line.
     */
    private int[] mViewSize = new int[2];
    private int[] mViewCenterPoint = new int[2];

    /**
     * Set during onDraw, so it stays 0 until a draw finds a label under the center.
     */
    private int mSelectedItemIndex;

    private List<String> mList = new ArrayList<>();
    /**
     * Pixel width per label string, filled by showItems and read in onDraw; equal strings share
     * one entry.
     */
    private Map<String, Integer> mItemLengthMap = new HashMap<>();

    public TextScaleView(Context context) {
        this(context, null);
    }

    public TextScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
        initPaint();
        init();
    }

    /**
     * 初始化属性
     */
    private void initAttr(Context context, AttributeSet attrs) {
        mContext = context;
        // Indices 0 to 8 follow the attribute order of the TextScaleView styleable, and each
        // getter falls back to its default when the attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextScaleView);
        mTextElementMarginLeft = typedArray.getDimensionPixelOffset(0, 0);
        mTextElementMarginRight = typedArray.getDimensionPixelOffset(1, 0);
        mTextMarginTop = typedArray.getDimensionPixelOffset(2, 0);
        mTextMarginBottom = typedArray.getDimensionPixelOffset(3, 0);
        mTextColor = typedArray.getColor(4, Color.parseColor("#acacac"));
        mTextSize = typedArray.getDimension(5, context.getResources().getDimension(R.dimen.sp_10));
        mSelectedTextColor = typedArray.getColor(6, Color.WHITE);
        mSelectedTextSize = typedArray.getDimension(7, context.getResources().getDimension(R.dimen.sp_12));
        mIndicatorColor = typedArray.getColor(8, Color.WHITE);

        typedArray.recycle();
    }

    private void initPaint() {
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(1f);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mSelectedTextPaint.setStyle(Paint.Style.FILL);
        mSelectedTextPaint.setStrokeWidth(1f);
        mSelectedTextPaint.setAntiAlias(true);
        mSelectedTextPaint.setColor(mSelectedTextColor);
        mSelectedTextPaint.setTextSize(mSelectedTextSize);
        mSelectedTextPaint.setTextAlign(Paint.Align.CENTER);

        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setStrokeWidth(1f);
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setColor(mIndicatorColor);
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setWillNotDraw(false);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        mTextHeight = mTextPaint.getFontSpacing();
        // offset is the font box height minus the font spacing, so mTextHeight becomes twice the
        // spacing minus the box height; the selected height reuses the normal paint's offset.
        float offset = fm.bottom - fm.top - mTextHeight;
        mTextHeight -= offset;

        mSelectedTextHeight = mSelectedTextPaint.getFontSpacing();
        mSelectedTextHeight = mSelectedTextHeight - offset;

        mIndicatorHeight = mContext.getResources().getDimension(R.dimen.dp_4);
    }

    /**
     * Example with both margins 10, widths 40, 60, 20 and selected 1: the loop raises mTotalLength
     * to 60, 140 and 180, and at item 1 sets mTotalSlidingX to -140 + 10 + 30 = -100; trimming
     * leaves mTotalLength at 180 - 30 - 20 = 130 and mTotalSlidingX at -100 + 30 = -70, so item 1
     * is drawn centered.
     */
    public void showItems(String[] mValue, int selectedValuePos) {
        mList.clear();
        mItemLengthMap.clear();
        mTotalLength = 0;
        mTotalSlidingX = 0;

        if (mValue != null) {
            for (String item : mValue) {
                int itemLength = (int) mTextPaint.measureText(item);
                mItemLengthMap.put(item, itemLength);
                mTotalLength += mTextElementMarginLeft + itemLength + mTextElementMarginRight;
                mList.add(item);
                // At this point mTotalLength ends at the selected label's right margin, so backing
                // off that margin and half the width gives minus the distance to its center.
                if (mList.size() - 1 == selectedValuePos) {
                    mTotalSlidingX = -mTotalLength + mTextElementMarginRight + itemLength / 2;
                }
            }

            if (mList.size() > 0) {
                // Removes the outer half of the first and last labels, leaving the
                // center-to-center span that bounds dragging.
                mTotalLength -= mItemLengthMap.get(mList.get(0)) / 2 + mTextElementMarginLeft;
                mTotalLength -= mItemLengthMap.get(mList.get(mList.size() - 1)) / 2 + mTextElementMarginRight;

                // Needed because onDraw puts the first label's center, not its left edge, at the
                // start point.
                mTotalSlidingX += mItemLengthMap.get(mList.get(0)) / 2 + mTextElementMarginLeft;
            }
        }

        invalidate();
    }

    public int getSelectedItemPos() {
        return mSelectedItemIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewSize[0] = getMeasuredWidth();
        mViewSize[1] = getMeasuredHeight();

        mViewCenterPoint[0] = mViewSize[0] / 2;
        mViewCenterPoint[1] = mViewSize[1] / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Start point is the first label's center; the drag limits keep it at or left of the view
        // center.
        int currentX = mViewCenterPoint[0] + mTotalSlidingX;

        for (int i = 0; i < mList.size(); i++) {
            String mItem = mList.get(i);
            // For labels after the first, the span [currentX, nextX) covers left margin, text and
            // right margin, and it ends where the next label's span starts.
            int nextX = currentX + mItemLengthMap.get(mItem) + mTextElementMarginLeft
                    + mTextElementMarginRight;
            int currentElementCenterX = currentX;

            if (i > 0) {
                currentElementCenterX += mTextElementMarginLeft + mItemLengthMap.get(mItem) / 2;
            } else {
                // 第一个元素以起点为中心
                nextX = currentX + mItemLengthMap.get(mItem) / 2 + mTextElementMarginRight;
            }

            // The label whose span contains the center x gets the selected paint, and its index is
            // kept for getSelectedItemPos.
            if (mViewCenterPoint[0] >= currentX && mViewCenterPoint[0] < nextX) {
                canvas.drawText(mItem, currentElementCenterX, mViewCenterPoint[1] +
                        mTextHeight / 2f, mSelectedTextPaint);
                mSelectedItemIndex = i;
            } else {
                canvas.drawText(mItem, currentElementCenterX, mViewCenterPoint[1] +
                        mTextHeight / 2f, mTextPaint);
            }

            // Next start is this label's right edge plus its right margin.
            currentX = currentElementCenterX + mItemLengthMap.get(mItem) / 2 + mTextElementMarginRight;

        }
        // Dot centered horizontally, placed mIndicatorHeight above the bottom edge.
        canvas.drawCircle(mViewCenterPoint[0], mViewSize[1] - mIndicatorHeight,
                mContext.getResources().getDimension(R.dimen.dp_2), mIndicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int scrllLength = (int) (event.getX() - mDownX);
                mTotalSlidingX += scrllLength;
                // A left drag past the last label stops with the last label's center on the view
                // center.
                if (scrllLength < 0 && -mTotalSlidingX > mTotalLength) {
                    mTotalSlidingX = -mTotalLength;
                    invalidate();
                    return true;
                }
                // A right drag past the first label stops with the first label's center on the
                // view center.
                if (scrllLength > 0 && mTotalSlidingX > 0) {
                    mTotalSlidingX = 0;
                    invalidate();
                    return true;
                }
                invalidate();
                mDownX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }
}
