/*
 * Circle check mark drawn entirely in onDraw. Its only state is mChecked: setChecked updates it
 * and the click listener toggles it, and each path ends in invalidate so the next draw shows the
 * change.
 */
package com.lorrabex.scan.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lorrabex.scan.R;

/**
 * 列表项里的选中标记：未选中画一个空心圆，选中画实心圆和白色对勾；点击切换选中状态
 */
public class CheckView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTick = new Path();
    private boolean mChecked;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is 2 dp in pixels; at density 3 it is 6 px.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        // Each click flips the state through setChecked, which also triggers a redraw.
        setOnClickListener(v -> setChecked(!mChecked));
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is reduced by the full stroke width so the stroke, which is centred on the
        // circle, stays inside the view. A 48x60 view at density 3 gives size 48 and r = 24 - 6 =
        // 18.
        float r = size / 2f - mPaint.getStrokeWidth();
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        mPaint.setStyle(mChecked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, r, mPaint);
        if (mChecked) {
            // 对勾
            mTick.reset();
            // Tick points scale with r. For r = 18 they are (cx-9, cy), then (cx-2.25, cy+6), then
            // (cx+9, cy-6); since screen y grows downward, the middle point is the low corner.
            mTick.moveTo(cx - r / 2, cy);
            mTick.lineTo(cx - r / 8, cy + r / 3);
            mTick.lineTo(cx + r / 2, cy - r / 3);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mTick, mPaint);
        }
    }
}
