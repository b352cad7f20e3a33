/*
 * Keeps two parallel lists, the pictures and their top-left positions, which addPicture always
 * grows together, plus an offset that affects display only. The last entry in both lists is the
 * selected picture: move shifts it, onDraw frames it, and the next addPicture moves the selection
 * to the new picture. onDraw shifts everything by the offset, while getMontage ignores the offset
 * and renders at the stored positions.
 */
package com.lorrabex.scan.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图画布：画出加入的图片，最后加入的图片是选中的图片(红框)，方向键移动它；
 * 画布模式下移动的是整块画布(只改变显示位置)
 */
public class DrawingView extends View {
    /**
     * Index i in this list and in mPositions refers to the same picture.
     */
    private final List<Bitmap> mPictures = new ArrayList<>();
    // 各图片左上角在拼图上的位置
    private final List<PointF> mPositions = new ArrayList<>();
    /**
     * Applied only in onDraw, so canvas moves never change the montage.
     */
    private final PointF mCanvasOffset = new PointF();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mMoveCanvas;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.RED);
        mFramePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    /**
     * 加入一张图片，放在画布左上角，并成为选中的图片
     */
    public void addPicture(Bitmap picture) {
        mPictures.add(picture);
        // The position is the negated offset, so the picture appears at the view's top-left. With
        // offset (30, -10), the position is (-30, 10) and the picture is drawn at (-30+30, 10-10)
        // = (0, 0).
        mPositions.add(new PointF(-mCanvasOffset.x, -mCanvasOffset.y));
        invalidate();
    }

    private boolean hasPicture() {
        return !mPictures.isEmpty();
    }

    /**
     * 把选中的图片(画布模式下是画布)移动 dx, dy
     */
    public void move(float dx, float dy) {
        // In canvas mode only the display offset changes and the stored positions stay put.
        if (mMoveCanvas) {
            mCanvasOffset.offset(dx, dy);
        } else if (hasPicture()) {
            // With no pictures and canvas mode off, only a redraw happens.
            mPositions.get(mPositions.size() - 1).offset(dx, dy);
        }
        invalidate();
    }

    public boolean isMoveCanvas() {
        return mMoveCanvas;
    }

    /**
     * This does not redraw, and nothing changes on screen until the next move.
     */
    public void setMoveCanvas(boolean moveCanvas) {
        mMoveCanvas = moveCanvas;
    }

    /**
     * 按各图片当前的位置拼成一张图，大小为所有图片的外接矩形；没有图片时返回null
     */
    public Bitmap getMontage() {
        if (!hasPicture()) {
            return null;
        }
        // Bounds start from the first picture and grow by union. For example, a 100x50 picture at
        // (0,0) and an 80x80 picture at (60,20) give (0,0)-(140,100), so the montage is 140x100.
        RectF bounds = pictureRect(0);
        for (int i = 1; i < mPictures.size(); i++) {
            bounds.union(pictureRect(i));
        }
        Bitmap montage = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(montage);
        canvas.drawColor(Color.WHITE);
        // Shifting by the bounds' top-left maps it to (0,0), so pictures at negative positions
        // still land inside the bitmap.
        canvas.translate(-bounds.left, -bounds.top);
        drawPictures(canvas);
        return montage;
    }

    private RectF pictureRect(int i) {
        PointF p = mPositions.get(i);
        // Uses each bitmap's unscaled pixel size, matching how drawPictures draws them.
        return new RectF(p.x, p.y, p.x + mPictures.get(i).getWidth(), p.y + mPictures.get(i).getHeight());
    }

    private void drawPictures(Canvas canvas) {
        for (int i = 0; i < mPictures.size(); i++) {
            PointF p = mPositions.get(i);
            canvas.drawBitmap(mPictures.get(i), p.x, p.y, mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the offset translation from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(mCanvasOffset.x, mCanvasOffset.y);
        drawPictures(canvas);
        if (hasPicture()) {
            // The frame is drawn inside the same translated canvas, so it stays on the selected
            // picture whatever the offset.
            canvas.drawRect(pictureRect(mPictures.size() - 1), mFramePaint);
        }
        canvas.restore();
    }
}
