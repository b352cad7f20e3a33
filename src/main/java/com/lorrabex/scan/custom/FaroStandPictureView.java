/*
 * Holds a list of PlyMatrixBitmap items, each placed on a shared canvas by its own leftTopMatrix,
 * plus mViewMatrix, which maps that canvas onto the screen. put and updateShape keep each item's
 * corner points, outline path and hit-test region in step with its matrix, and item moves go
 * through moveLinkBit so these stay in sync. Depending on the gesture mode and mScale, a touch
 * either pans and zooms the view matrix or drags the selected item. A short tap picks the topmost
 * item under the finger and reports it, so the listener must be set before touches arrive.
 */
package com.lorrabex.scan.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lorrabex.scan.mvp.model.entity.PlyMatrixBitmap;
import com.lorrabex.scan.mvp.ui.activity.CompositePictureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 平面图上的faro点云图: 画出放入的点云图, 点选一张(选中的描边高亮), 用方向键或拖动移动选中的图;
 * 画布可以拖动和缩放(DEFAULT 模式下打开 tv_canvas 后单指, TWO、THREE 模式下双指)
 */
public class FaroStandPictureView extends View {
    // 方向键每次移动的距离(画布像素)
    private static final float STEP = 2f;

    /**
     * addRemoveLinkBit is called after a tap selects an item; dismissRcycler is called on the
     * first touch-down while mShow is true.
     */
    public interface PictureListener {
        void addRemoveLinkBit(PlyMatrixBitmap linkBit);

        void dismissRcycler();
    }

    /**
     * setOffset maps each value to one STEP along a single axis.
     */
    public enum TYPE {
        UP, LEFT, RIGHT, DOWN
    }

    /**
     * List order is draw order: later items are drawn on top, and pick searches from the end, so
     * the last matching item wins a tap.
     */
    private final List<PlyMatrixBitmap> mBits = new ArrayList<>();
    /**
     * The selected item, or null; setOffset and dragging do nothing while it is null.
     */
    private PlyMatrixBitmap mLinkBit;
    // 画布坐标 -> 屏幕坐标
    private final Matrix mViewMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private PictureListener mListener;
    private CompositePictureActivity.GESTURE_MODE mGestureMode = CompositePictureActivity.GESTURE_MODE.DEFAULT;
    /**
     * In DEFAULT gesture mode this alone decides whether drags and pinches act on the canvas
     * rather than on the selected item.
     */
    private boolean mScale;
    private boolean mShow;
    /**
     * Never reset, so the automatic fit happens once and later additions keep the current view.
     */
    private boolean mFitted;
    /**
     * The last positions give per-event drag deltas; the down positions are used to detect taps.
     */
    private float mLastX, mLastY, mDownX, mDownY;

    public FaroStandPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke style affects only the outlines; drawBitmap ignores the paint style.
        mPaint.setStyle(Paint.Style.STROKE);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A pinch counts as a two-pointer gesture, so outside DEFAULT mode it always
                // zooms, and in DEFAULT mode only when mScale is set.
                if (isCanvasGesture(2)) {
                    // Scaling about the focus point keeps the canvas spot under the fingers fixed
                    // on screen.
                    mViewMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    invalidate();
                }
                // Returning true even when the scale is ignored makes the detector drop that
                // factor rather than accumulate it into the next event.
                return true;
            }
        });
    }

    public void setListener(PictureListener listener) {
        mListener = listener;
    }

    public void setGestureMode(CompositePictureActivity.GESTURE_MODE mode) {
        mGestureMode = mode;
    }

    public boolean isScale() {
        return mScale;
    }

    public void setScale(boolean scale) {
        mScale = scale;
    }

    /** 底部列表是否显示; 显示时点画面先收起列表 */
    public void setShow(boolean show) {
        mShow = show;
    }

    /**
     * This returns the live list, so callers that change it change what is drawn and picked.
     */
    public List<PlyMatrixBitmap> getPictureMatrixBitmapList() {
        return mBits;
    }

    /**
     * A bulk add does not change the selection, and fitOnce acts only if no fit has happened yet.
     */
    public void addPictureMatrixBitmapList(List<PlyMatrixBitmap> list) {
        for (PlyMatrixBitmap bit : list) {
            put(bit);
        }
        fitOnce();
        invalidate();
    }

    /** 放入一张图并选中它 */
    public void addPictureMatrixBitmap(PlyMatrixBitmap bit) {
        // put first drops any item with the same standUuid, so re-adding an item replaces it and
        // moves it to the top.
        put(bit);
        mLinkBit = bit;
        fitOnce();
        invalidate();
    }

    public void removePictureMatrixBitmap(String standUuid, boolean complete) {
        // Iterating backwards lets every item with a matching standUuid be removed without
        // skipping the element that shifts into the freed index. A removed selection is cleared.
        for (int i = mBits.size() - 1; i >= 0; i--) {
            if (standUuid.equals(mBits.get(i).standUuid)) {
                if (mBits.get(i) == mLinkBit) {
                    mLinkBit = null;
                }
                mBits.remove(i);
            }
        }
        invalidate();
    }

    /** 选中(高亮)已在画面上的一张图 */
    public void selectLinkBit(String standUuid) {
        // If several items match, the last one becomes selected; if none match, the old selection
        // stays.
        for (PlyMatrixBitmap bit : mBits) {
            if (standUuid.equals(bit.standUuid)) {
                mLinkBit = bit;
            }
        }
        invalidate();
    }

    /** 选中的图向一个方向移动一步 */
    public void setOffset(TYPE type) {
        if (mLinkBit == null) {
            return;
        }
        // LEFT gives (-2, 0) and DOWN gives (0, 2). The units are canvas units because the move
        // goes into the item's matrix, not the view matrix.
        float dx = type == TYPE.LEFT ? -STEP : type == TYPE.RIGHT ? STEP : 0;
        float dy = type == TYPE.UP ? -STEP : type == TYPE.DOWN ? STEP : 0;
        moveLinkBit(dx, dy);
    }

    private void put(PlyMatrixBitmap bit) {
        // At most one earlier entry with the same standUuid is removed before the new item is
        // appended at the end.
        for (int i = 0; i < mBits.size(); i++) {
            if (mBits.get(i).standUuid.equals(bit.standUuid)) {
                mBits.remove(i);
                break;
            }
        }
        // Defaults to half of originWidth and originHeight, and only when no centre was supplied.
        if (bit.intoCenter == null) {
            bit.intoCenter = new PointF(bit.originWidth / 2, bit.originHeight / 2);
        }
        // The shape is computed before the item is added, so a drawn or picked item always has a
        // path and region.
        updateShape(bit);
        mBits.add(bit);
    }

    private void moveLinkBit(float dx, float dy) {
        // postTranslate adds the move after the item's existing transform, so it is a plain
        // canvas-space shift.
        mLinkBit.leftTopMatrix.postTranslate(dx, dy);
        updateShape(mLinkBit);
        invalidate();
    }

    /** 由矩阵算出四角、轮廓、区域和移动后的中心点 */
    private void updateShape(PlyMatrixBitmap bit) {
        // Four corners in clockwise screen order plus the centre, mapped in one call. For a
        // 400x300 item translated by (50, 20): leftTop is (50, 20), rightBottom is (450, 320), and
        // endCenter is (250, 170).
        float[] p = {0, 0, bit.originWidth, 0, bit.originWidth, bit.originHeight, 0, bit.originHeight,
                bit.originWidth / 2, bit.originHeight / 2};
        bit.leftTopMatrix.mapPoints(p);
        bit.leftTopPoint = new PointF(p[0], p[1]);
        bit.rightTopPoint = new PointF(p[2], p[3]);
        bit.rightBottomPoint = new PointF(p[4], p[5]);
        bit.leftBottomPoint = new PointF(p[6], p[7]);
        bit.endCenter = new PointF(p[8], p[9]);
        // The closed outline is reused for drawing, for the fit bounds, and as the region's shape.
        bit.path.reset();
        bit.path.moveTo(p[0], p[1]);
        bit.path.lineTo(p[2], p[3]);
        bit.path.lineTo(p[4], p[5]);
        bit.path.lineTo(p[6], p[7]);
        bit.path.close();
        RectF rectF = new RectF();
        bit.path.computeBounds(rectF, true);
        bit.region = new Region();
        // Region.setPath needs a clip region; the bounds cast to int, truncating toward zero,
        // serve as that clip.
        bit.region.setPath(bit.path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
    }

    /** 第一次有图且有尺寸时, 让所有图居中放满画面 */
    private void fitOnce() {
        // The fit needs a laid-out size. If items arrive before layout, onSizeChanged calls this
        // again.
        if (mFitted || mBits.isEmpty() || getWidth() == 0) {
            return;
        }
        // all starts empty, and RectF.union on an empty rectangle simply copies the other one, so
        // the first item sets the bounds.
        RectF all = new RectF();
        RectF one = new RectF();
        for (PlyMatrixBitmap bit : mBits) {
            bit.path.computeBounds(one, true);
            all.union(one);
        }
        // CENTER keeps the aspect ratio. Bounds of 800x400 in a 1000x1000 view give scale 1.25,
        // content 1000x500, and a 250 px margin above and below.
        mViewMatrix.setRectToRect(all, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mFitted = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitOnce();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(mViewMatrix);
        // The current zoom is read so outline widths can be kept constant on screen.
        float[] scale = new float[9];
        mViewMatrix.getValues(scale);
        for (PlyMatrixBitmap bit : mBits) {
            if (bit.bitmap != null) {
                Matrix draw = new Matrix();
                // The bitmap's pixel size is scaled to the item's origin size, then placed by the
                // item matrix. A 200x150 bitmap with origin 400x300 is doubled.
                draw.setScale(bit.originWidth / bit.bitmap.getWidth(), bit.originHeight / bit.bitmap.getHeight());
                draw.postConcat(bit.leftTopMatrix);
                canvas.drawBitmap(bit.bitmap, draw, mPaint);
            }
            // The selected outline is pink and 3 px, others are gray and 1 px. Dividing by the
            // zoom keeps the width in screen pixels: at zoom 2, 3/2 = 1.5 canvas units appear as 3
            // px. This works because the view matrix only ever gets scale and translate.
            mPaint.setColor(bit == mLinkBit ? Color.rgb(0xFF, 0x40, 0x81) : Color.GRAY);
            mPaint.setStrokeWidth((bit == mLinkBit ? 3 : 1) / scale[Matrix.MSCALE_X]);
            canvas.drawPath(bit.path, mPaint);
        }
        canvas.restore();
    }

    private boolean isCanvasGesture(int pointers) {
        // In DEFAULT mode, mScale decides regardless of pointer count; in the other modes, two or
        // more pointers are needed.
        return mGestureMode == CompositePictureActivity.GESTURE_MODE.DEFAULT ? mScale : pointers >= 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, including those the switch below ignores.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first touch while the list is shown closes it, and the touch is still
                // processed normally.
                if (mShow) {
                    mShow = false;
                    mListener.dismissRcycler();
                }
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // When pointer index 0 lifts, the remaining finger is index 1 in this event but
                // will be index 0 in the next move. Tracking it here keeps the next delta from
                // jumping.
                int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(keep);
                mLastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas follow pointer 0 only.
                float dx = event.getX(0) - mLastX;
                float dy = event.getY(0) - mLastY;
                mLastX = event.getX(0);
                mLastY = event.getY(0);
                if (isCanvasGesture(event.getPointerCount())) {
                    mViewMatrix.postTranslate(dx, dy);
                    invalidate();
                } else if (mLinkBit != null && event.getPointerCount() == 1) {
                    float[] values = new float[9];
                    mViewMatrix.getValues(values);
                    // Screen deltas are divided by the zoom to get canvas deltas, so the item
                    // follows the finger. At zoom 2, a 10 px drag moves it 5 canvas units.
                    moveLinkBit(dx / values[Matrix.MSCALE_X], dy / values[Matrix.MSCALE_Y]);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 10 px of the down point on both axes counts as a tap, even if
                // the finger moved away and came back.
                if (Math.abs(event.getX() - mDownX) < 10 && Math.abs(event.getY() - mDownY) < 10) {
                    pick(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** 点中的最上面一张图成为选中的图 */
    private void pick(float x, float y) {
        Matrix reverse = new Matrix();
        // The inverse view matrix maps the tap from screen coordinates into the canvas space that
        // the regions use.
        mViewMatrix.invert(reverse);
        float[] p = {x, y};
        reverse.mapPoints(p);
        // Searching from the end finds the topmost drawn item first.
        for (int i = mBits.size() - 1; i >= 0; i--) {
            if (mBits.get(i).region.contains((int) p[0], (int) p[1])) {
                mLinkBit = mBits.get(i);
                // The selection is reported only when a tap hits an item; a tap on empty space
                // keeps the old selection.
                mListener.addRemoveLinkBit(mLinkBit);
                invalidate();
                return;
            }
        }
    }
}
