/*
 * Shows a bitmap on a fixed 20000×20000 pixel canvas whose axes meet at (100,100), lets the user
 * move and rotate the image there, and crops the rectangle from that origin to a dragged corner.
 * Two matrices are stacked: mDrawMatrix places the bitmap in canvas coordinates, and
 * scaleTransMatrix maps the canvas to the screen for zoom and pan. onTouchEvent picks a handler
 * from cutMode and gestureMode; one-finger moves in cut mode set the crop corner, other gestures
 * edit mDrawMatrix, and while parentMode is on the gesture detector's onDrag and onScale pan and
 * zoom scaleTransMatrix. cropBitmap and two-finger gestures read the bitmap and corner points that
 * setImageBitmap sets up.
 */
package com.lorrabex.scan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrabex.scan.custom.NewSiteGestureDetector;
import com.lorrabex.scan.custom.OnGestureListener;
import com.lorrabex.scan.mvp.ui.activity.DrawXyNewActivity;
import com.socks.library.KLog;
import com.zhy.autolayout.utils.ScreenUtils;

public class CropPicView extends View implements OnGestureListener {

    String TAG = "CropPicView";

    /**
     * Touch states for defaultMode: DRAG once the first finger is down, ROTATION once a second
     * finger joins, NONE after any extra finger lifts, which ignores moves until the next first
     * touch.
     */
    public static int NONE = 0;
    public static int DRAG = 1;
    public static int ROTATION = 2;
    public int mode;

    /**
     * mDrawMatrix maps bitmap pixels to canvas coordinates; mMatrix is its copy taken at gesture
     * start, and each move reapplies the whole offset to that copy so errors don't pile up.
     */
    private Matrix mDrawMatrix = new Matrix();
    private Matrix mMatrix = new Matrix();
    //人为缩放移动后总的变换矩阵
    private Matrix scaleTransMatrix = new Matrix();

    /**
     * Angle and spread of the two fingers at ACTION_POINTER_DOWN.
     */
    private float lastRotation, startDis;

    /**
     * True between touch sequences; the next ACTION_POINTER_DOWN then recomputes the rotation
     * pivot, which then stays fixed for the rest of that sequence.
     */
    private boolean isUp = true;

    /**
     * 图片四个角的当前坐标
     */
    private PointF leftTopPoint, rightTopPoint, rightBottomPoint, leftBottomPoint;

    private Bitmap mBitmap;

    private NewSiteGestureDetector mScaleDragDetector;

    private DrawXyNewActivity.GESTURE_MODE gestureMode = DrawXyNewActivity.GESTURE_MODE.DEFAULT;

    private Paint leftTopPaint;

    /**
     * When set, defaultMode and cutDefaultMode pass events to the gesture detector, and
     * onDrag/onScale change the view rather than the image.
     */
    private boolean parentMode;

    int bitmapWidth, bitmapHeight;

    public CropPicView(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor stores context, builds the paint and creates the gesture detector that
     * onDraw, setImageBitmap and touch handling use; the other constructors leave them null.
     */
    public CropPicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
        mScaleDragDetector = new NewSiteGestureDetector(context, this);
    }

    public CropPicView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CropPicView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void setGestureMode(DrawXyNewActivity.GESTURE_MODE gestureMode) {
        this.gestureMode = gestureMode;
    }

    private boolean cutMode;

    public void setCutMod(boolean cutMode) {
        this.cutMode = cutMode;
    }

    Context context;

    public void setParentMode(boolean parentModel) {
        this.parentMode = parentModel;
    }

    private void initPaint() {
        leftTopPaint = new Paint();
        leftTopPaint.setStyle(Paint.Style.STROKE);
        leftTopPaint.setStrokeWidth(3);
        leftTopPaint.setAntiAlias(true);
        leftTopPaint.setColor(Color.RED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always requests exactly 20000×20000 and ignores the parent's specs, so the view covers
        // the whole area the axis lines and crop edges are drawn over; scaleTransMatrix decides
        // which part is shown.
        super.onMeasure(MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applied first so everything below is drawn in canvas coordinates and is then zoomed and
        // panned together.
        canvas.concat(scaleTransMatrix);
        //背景
        canvas.drawColor(0xffcccccc);
        //图片层
        canvas.drawLine(100, 100, 20000, 100, leftTopPaint);
        canvas.drawLine(100, 100, 100, 20000, leftTopPaint);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mDrawMatrix, null);
        }
        // endX stays 0 until a cut-mode move sets it; these two lines close the crop rectangle
        // against the axes at x=100 and y=100.
        if (endX != 0) {
            canvas.drawLine(endX, 100, endX, endY, leftTopPaint);
            canvas.drawLine(100, endY, endX, endY, leftTopPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The TWO gesture mode ignores touches; any mode other than DEFAULT and TWO takes the
        // three-finger path.
        if (cutMode) {
            if (gestureMode == DrawXyNewActivity.GESTURE_MODE.DEFAULT) {
                cutDefaultMode(event);
            } else if (gestureMode == DrawXyNewActivity.GESTURE_MODE.TWO) {
                // nothing
            } else {
                cutThreeFingerGestureMode(event);
            }
        } else {
            if (gestureMode == DrawXyNewActivity.GESTURE_MODE.DEFAULT) {
                defaultMode(event);
            } else if (gestureMode == DrawXyNewActivity.GESTURE_MODE.TWO) {
                // nothing
            } else {
                threeFingerGestureMode(event);
            }
        }
        // Redraws after every event and returns true so the view keeps receiving the rest of the
        // gesture.
        postInvalidate();
        return true;
    }

    /**
     * startX/startY are screen coordinates of the first touch, endX/endY the crop corner in canvas
     * coordinates, and midX/midY the rotation pivot in canvas coordinates.
     */
    float startX, startY, endX, endY, midX, midY;
    Matrix matrix = new Matrix();

    /**
     * Entries of the inverse of scaleTransMatrix, refreshed before each use.
     */
    float[] midPointValues = new float[9];

    /**
     * 画线模式下切图的默认操作模式
     * （即两点触控以内的操作）
     *
     * @param event
     */
    private void cutDefaultMode(MotionEvent event) {
        if (parentMode) {
            mScaleDragDetector.onTouchEvent(event);
        } else if (event.getPointerCount() == 1) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    // Maps the screen point back to canvas coordinates with the inverse of
                    // scaleTransMatrix. Example: after a 0.5 zoom about (100,100) the inverse is q
                    // → 2q − 100, so a touch at (300,300) gives endX = endY = 500 and a 400×400
                    // crop.
                    scaleTransMatrix.invert(matrix);
                    matrix.getValues(midPointValues);
                    endX = x * midPointValues[0] + y * midPointValues[1] + midPointValues[2];
                    endY = x * midPointValues[3] + y * midPointValues[4] + midPointValues[5];
                    break;
                default:
                    break;
            }
        } else {
            // Two or more fingers in cut mode move or rotate the image, as they do outside cut
            // mode.
            defaultMode(event);
        }
    }

    /**
     * 默认操作模式
     *
     * @param event
     */
    private void defaultMode(MotionEvent event) {
        if (parentMode) {
            mScaleDragDetector.onTouchEvent(event);
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    // Snapshot of the current placement; each ACTION_MOVE rebuilds mDrawMatrix
                    // from it.
                    mMatrix.set(mDrawMatrix);
                    mDrawMatrix.set(mMatrix);
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_UP:
                    isUp = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = ROTATION;
                    lastRotation = getRotation(event);
                    startDis = getDistance(event);
                    // Pivot is the centre of the image's bounding box, taken once per touch
                    // sequence.
                    if (isUp) {
                        isUp = false;
                        PointF midPoint = midAllSize();
                        midX = midPoint.x;
                        midY = midPoint.y;
                    }
                    if (startDis > 10f) {
                        scaleTransMatrix.invert(matrix);
                        matrix.getValues(midPointValues);
                        mMatrix.set(mDrawMatrix);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        scaleTransMatrix.invert(matrix);
                        matrix.getValues(midPointValues);
                        // The screen delta is scaled by the inverse zoom so the image follows the
                        // finger: at 0.5 zoom the factor is 2, and a 50 px swipe moves the image
                        // 100 canvas units, which show as 50 px. Entries 0 and 4 are enough
                        // because scaleTransMatrix only ever receives scales and translations.
                        float dX = (event.getX() - startX) * midPointValues[0];
                        float dY = (event.getY() - startY) * midPointValues[4];
                        mDrawMatrix.set(mMatrix);
                        mDrawMatrix.postTranslate(dX, dY);
                    } else if (mode == ROTATION) {
                        float newDist = getDistance(event);
                        // Rotation is the change in angle since the second finger went down,
                        // applied fresh to the snapshot; a jump across ±180° gives an angle 360°
                        // off, which lands in the same place.
                        float rotation = getRotation(event) - lastRotation;
                        // Under 10 px apart the angle between the fingers is unstable, so that
                        // frame is skipped.
                        if (newDist > 10f) {
                            mDrawMatrix.set(mMatrix);
                            mDrawMatrix.postRotate(rotation, midX, midY);
                        }
                    }
                    // Keeps the corner points current for the next pivot computation.
                    calculateFourPoints();
                    break;
            }
        }
    }

    /**
     * 3指操作模式
     *
     * @param event
     */
    private void threeFingerGestureMode(MotionEvent event) {
        int action = event.getActionMasked();
        // The third finger going down switches to view pan/zoom and any one of the three lifting
        // switches back; other pointer counts feed the detector directly.
        if (event.getPointerCount() == 3) {
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    setParentMode(true);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    setParentMode(false);
                    break;
            }
        } else {
            mScaleDragDetector.onTouchEvent(event);
        }
        // Still runs afterwards: with parentMode on it forwards the event to the detector,
        // otherwise it moves or rotates the image.
        defaultMode(event);
    }

    /**
     * Same switch as threeFingerGestureMode, but then falls through to the cut handler.
     */
    private void cutThreeFingerGestureMode(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() == 3) {
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    setParentMode(true);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    setParentMode(false);
                    break;
            }
        } else {
            mScaleDragDetector.onTouchEvent(event);
        }
        cutDefaultMode(event);
    }

    /**
     * Angle in degrees, from −180 to 180, of the line from pointer 1 to pointer 0; it needs two
     * pointers, and its callers only reach it after ACTION_POINTER_DOWN.
     */
    private float getRotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public float getDistance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns the live matrix rather than a copy, so a caller's changes alter what is drawn and
     * cropped.
     */
    public Matrix getImageMatrix() {

        return mDrawMatrix;
    }

    /**
     * 照片从（100，100）开始绘制，过大时缩放到屏幕可见范围内
     *
     * @param bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        // Clears any earlier zoom or pan before fitting the new image.
        scaleTransMatrix.reset();
        this.mBitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // Available area: the screen minus the action bar and a 100 px margin on each side in both
        // directions.
        screenSize = ScreenUtils.getScreenSize(context, false);
        screenSize[1] -= getActionBarSize(context);
        screenSize[1] -= 100;
        screenSize[1] -= 100;
        screenSize[0] -= 100;
        screenSize[0] -= 100;
        leftTopPoint = new PointF(100, 100);
        rightTopPoint = new PointF(bitmapWidth + 100, 100);
        rightBottomPoint = new PointF(bitmapWidth + 100, bitmapHeight + 100);
        leftBottomPoint = new PointF(100, bitmapHeight + 100);
        // The image starts unrotated with its top-left on the origin; the corner points above
        // match this placement.
        mDrawMatrix.setTranslate(100, 100);
        float rate, tempH, tempW;
        // An oversize image is fitted by zooming the view rather than the bitmap, so canvas
        // coordinates stay in bitmap pixels, and the two aspect tests exclude each other so at
        // most one scale applies. Example: a 1080×1920 screen with a 168 px action bar gives an
        // 880×1552 area; a 1760×1000 bitmap has the wider aspect (1.76 > 0.57), so rate = 880/1760
        // = 0.5.
        if (bitmapWidth > screenSize[0]) {
            if (((float) bitmapWidth / bitmapHeight) > ((float) screenSize[0] / screenSize[1])) {
                tempW = (float) screenSize[0];
                rate = tempW / bitmapWidth;
                scaleTransMatrix.postScale(rate, rate, 100, 100);
            }
        }
        if (bitmapHeight > screenSize[1]) {
            if (((float) bitmapHeight / bitmapWidth) > ((float) screenSize[1] / screenSize[0])) {
                tempH = (float) screenSize[1];
                rate = tempH / bitmapHeight;
                scaleTransMatrix.postScale(rate, rate, 100, 100);
            }
        }
        invalidate();
    }

    /**
     * Action bar height in pixels from the theme, or 0 when the theme defines none; the TypedArray
     * is recycled even if reading throws.
     */
    protected int getActionBarSize(Context context) {
        TypedArray ta = context.getTheme()
                .obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int size = 0;
        try {
            size = ta.getDimensionPixelSize(0, 0);
        } finally {
            ta.recycle();
        }
        return size;
    }

    int[] screenSize;

    public Bitmap cropBitmap() {
        // No crop corner yet (endX still 0), or a corner at or above or left of the origin, gives
        // no crop.
        if (endX <= 100 || endY <= 100) {
            return null;
        }
        KLog.e("cropBitmap 1:getWidth " + mBitmap.getWidth() + " getHeight " + mBitmap.getHeight());
        // Size comes from canvas coordinates, not screen pixels, so zoom does not change it: endX
        // 500 and endY 400 give 400×300.
        Bitmap bitmap = Bitmap.createBitmap((int) endX - 100, (int) endY - 100, Bitmap.Config.ARGB_4444);
        //获取到了裁剪内容
        Canvas canvas = new Canvas(bitmap);
        // Moves the origin to the new bitmap's top-left; drawing with mDrawMatrix keeps the user's
        // move and rotation, and areas the image does not cover stay transparent.
        canvas.translate(-100, -100);
        canvas.drawBitmap(mBitmap, mDrawMatrix, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        KLog.e("cropBitmap 2:getWidth " + bitmap.getWidth() + " getHeight " + bitmap.getHeight());
        return bitmap;
    }


    public Bitmap getTestBit() {
        return mBitmap;
    }


    /**
     * Pans the view only while parentMode is on; the image placement is left alone.
     */
    @Override
    public void onDrag(float distanceX, float distanceY) {
        if (!parentMode) return;
        scaleTransMatrix.postTranslate(distanceX, distanceY);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {

    }

    /**
     * Zooms the view about the detector's focus point, only while parentMode is on.
     */
    @Override
    public void onScale(float scaleFactor, float scaleX, float scaleY) {
        if (!parentMode) return;
        scaleTransMatrix.postScale(scaleFactor, scaleFactor, scaleX, scaleY);
    }

    /**
     * Scratch copy of mDrawMatrix's entries; getNewPoint reads it, so calculateFourPoints must
     * fill it first.
     */
    float[] values = new float[9];

    private void calculateFourPoints() {
        mDrawMatrix.getValues(values);
        // Entries 2 and 5 are the translation, i.e. where bitmap (0,0) lands. Example: right after
        // setImageBitmap the matrix is a (100,100) translation, so rightTop becomes
        // (bitmapWidth+100, 100).
        leftTopPoint = new PointF(values[2], values[5]);
        rightTopPoint = getNewPoint(bitmapWidth, 0);
        rightBottomPoint = getNewPoint(bitmapWidth, bitmapHeight);
        leftBottomPoint = getNewPoint(0, bitmapHeight);
    }

    /**
     * 获取矩阵 旋转或平移后新点的坐标
     *
     * @param x 原  x坐标
     * @param y 原 y坐标
     * @return 现坐标
     */
    private PointF getNewPoint(float x, float y) {
        PointF newPoint = new PointF();
        // Uses only the affine part; the perspective row is not applied, which is enough for the
        // translate and rotate placements made here.
        newPoint.x = values[0] * x + values[1] * y + values[2];
        newPoint.y = values[3] * x + values[4] * y + values[5];
        return newPoint;
    }

    /**
     * Centre of the axis-aligned box around the four corners, seeded with leftTop. Example: an
     * unrotated 200×100 image at (100,100) spans 100..300 × 100..200, giving the centre (200,150).
     */
    private PointF midAllSize() {
        PointF newPoint;
        float[] maxMin = new float[]{leftTopPoint.x, leftTopPoint.y, leftTopPoint.x, leftTopPoint.y};
        float[] allSize = getAllSize(maxMin);
        float x = (allSize[0] + allSize[2]) / 2;
        float y = (allSize[1] + allSize[3]) / 2;
        newPoint = new PointF(x, y);
        return newPoint;
    }

    /**
     * maxMin holds minX, minY, maxX, maxY in that order, and is updated in place and returned.
     */
    private float[] getAllSize(float[] maxMin) {
        if (leftTopPoint.x < maxMin[0]) {
            maxMin[0] = leftTopPoint.x;
        }
        if (rightTopPoint.x < maxMin[0]) {
            maxMin[0] = rightTopPoint.x;
        }
        if (rightBottomPoint.x < maxMin[0]) {
            maxMin[0] = rightBottomPoint.x;
        }
        if (leftBottomPoint.x < maxMin[0]) {
            maxMin[0] = leftBottomPoint.x;
        }
        if (leftTopPoint.y < maxMin[1]) {
            maxMin[1] = leftTopPoint.y;
        }
        if (rightTopPoint.y < maxMin[1]) {
            maxMin[1] = rightTopPoint.y;
        }
        if (rightBottomPoint.y < maxMin[1]) {
            maxMin[1] = rightBottomPoint.y;
        }
        if (leftBottomPoint.y < maxMin[1]) {
            maxMin[1] = leftBottomPoint.y;
        }
        if (leftTopPoint.x > maxMin[2]) {
            maxMin[2] = leftTopPoint.x;
        }
        if (rightTopPoint.x > maxMin[2]) {
            maxMin[2] = rightTopPoint.x;
        }
        if (rightBottomPoint.x > maxMin[2]) {
            maxMin[2] = rightBottomPoint.x;
        }
        if (leftBottomPoint.x > maxMin[2]) {
            maxMin[2] = leftBottomPoint.x;
        }
        if (leftTopPoint.y > maxMin[3]) {
            maxMin[3] = leftTopPoint.y;
        }
        if (rightTopPoint.y > maxMin[3]) {
            maxMin[3] = rightTopPoint.y;
        }
        if (rightBottomPoint.y > maxMin[3]) {
            maxMin[3] = rightBottomPoint.y;
        }
        if (leftBottomPoint.y > maxMin[3]) {
            maxMin[3] = leftBottomPoint.y;
        }
        return maxMin;
    }

}
