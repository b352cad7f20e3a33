/*
 * Shows floor-plan bitmaps on a canvas that can be panned and zoomed, and draws pin markers
 * (StandingEntity) with text labels on top of them. One matrix, scaleTransMatrix, maps content
 * coordinates to the screen: NewSiteGestureDetector feeds pans and zooms into it through onDrag
 * and onScale, onDraw concatenates it, and touch code maps screen positions back through its
 * inverse. In normal mode, a tap on a marker passes through GestureHandler messages that bounce
 * the marker and then report a click or a long press. In point-selection mode, one finger drags
 * the current marker, and two fingers pan and zoom while that marker stays under the same screen
 * pixel. pointListCopy holds the full set of markers and pointList holds the visible subset that
 * is drawn and hit-tested; addPictureMatrixBitmapList rebuilds both lists and, on a first load,
 * fits all pictures to the screen and stores that fit for the double-tap reset.
 */
package com.lorrabex.scan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.custom.NewSiteGestureDetector;
import com.lorrabex.scan.custom.OnGestureListener;
import com.lorrabex.scan.greendao.entity.Line;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.mvp.model.entity.PictureMatrixBitmap;
import com.jess.arms.utils.ImageDispose;
import com.socks.library.KLog;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.zhy.autolayout.utils.ScreenUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.Vector;

/**
 * Receives pan and zoom callbacks from NewSiteGestureDetector through OnGestureListener, and
 * reports marker taps, long presses and the first draw after a data load through
 * OnPointViewListener.
 */
public class DrawPicView extends View implements OnGestureListener {
    private static final String TAG = "DrawPicView";
    /**
     * Added to TAP_TIMEOUT and the down time, so the long-press message fires at downTime + tap
     * timeout + long-press timeout unless a move or release removes it first.
     */
    private static final int LONGPRESS_TIMEOUT = android.view.ViewConfiguration.getLongPressTimeout();
    /**
     * Message code for the long press; the handler also uses 0 (select a marker), 1 (release) and
     * 2 (cancel).
     */
    public static final int LONG_PRESS = 4;
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    /**
     * Movement threshold in screen pixels, compared against the raw finger offset, so it does not
     * change with the zoom level.
     */
    private static final int TOUCH_SLOP = 8;
    //点击多次时判断时间间隔
    private static final int DOUBLE_TAB_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * flag image for point!
     */
    private Bitmap arrowFlagBitmap;
    //是否是自动模式
    private boolean autoMode;
    private Paint circleBluePaint;
    //当前被移动立桩
    private Bitmap currentPointBitmap;
    //系统用户信息!
    private FactoryConstant mConstant;
    private boolean mCrossPicture;
    /**
     * Copy of the down event that landed on a marker; its down time anchors the long-press timer,
     * and the previous copy is recycled before it is replaced.
     */
    private MotionEvent mCurrentDownEvent;
    private GestureHandler mHandler;
    private List<Line> mLineList;
    public OnPointViewListener mOnPointViewListener;

    private Paint pathPaint;
    private LifecycleTransformer life;
    /**
     * Label drawn above every marker when file names are hidden or empty; it is null until
     * setFlagName is called.
     */
    private String flagName = null;

    /**
     * Chooses the branch of onTouchEvent: false means pan, zoom and marker tapping; true means
     * dragging the current marker, with two fingers still panning and zooming.
     */
    private boolean selectPointMode;
    /**
     * Cached values of scaleTransMatrix; index 0 is its x scale, which is copied into allScale and
     * used to turn screen pixel distances into content units.
     */
    float[] scaleTransValues = new float[9];
    /**
     * Scratch array for matrix values when a point is mapped between screen and content
     * coordinates during a pinch or when a point is added.
     */
    float[] centerPointValues = new float[9];
    //当前触摸是否为双指!
    boolean twoFinger=false;

    /**
     * 默认双击屏幕中心点
     */
    Matrix tempScaleMatrix = new Matrix();
    /**
     * Fit-to-screen transform saved by calculateXY; a double tap copies it back into
     * scaleTransMatrix. It stays the identity until a first load runs calculateXY.
     */
    Matrix stateCenterMatrix = new Matrix();
    /**
     * Counterpart of stateCenterMatrix for scaleRightTopMatrix, restored together with it on a
     * double tap.
     */
    Matrix stateCenterRightTopMatrix = new Matrix();

    //picture相关信息!
    private List<PictureMatrixBitmap> pictureMatrixBitmapList = new ArrayList<>();
    //点的matrix，两个用于switch
    private Matrix arrowMatrix = new Matrix();
    /**
     * Holds arrowMatrix as it was at the start of a drag. Each move rebuilds arrowMatrix from it
     * plus the total offset, so offsets do not pile up from one move event to the next.
     */
    private Matrix tempMatrix = new Matrix();
    /***
     * 点的绘制路径表明当前是否落在某一个picture里面，用于移动时切换点的picture关联信息!
     */
    private float endX = -100;
    /**
     * endX and endY are the content coordinates of the marker being placed or moved; they are
     * taken from arrowMatrix while dragging and recomputed in onDraw during a pinch.
     */
    private float endY = -100;

    /**
     * Shared 3x3 scratch array. Entries 0,1,2 and 3,4,5 give x' = v0*x + v1*y + v2 and y' = v3*x +
     * v4*y + v5, the mapping written out by hand throughout this class.
     */
    private float floatValues[] = new float[9];

    /**
     * The points that are drawn and hit-tested. pointListCopy holds every point.
     */
    private Vector<StandingEntity> pointList = new Vector<StandingEntity>();
    //每次新加的立桩点
    private StandingEntity currentStandingEntity = new StandingEntity();
    /**
     * Picture that the current marker belongs to; -1 means none is known yet. It is updated on
     * load (last picture), on drag (picture under the point) and on changeStandingPosition.
     */
    private long currentPictureId = -1;
    /**
     * Full marker list. pointList is rebuilt from it by the visibility filters and by
     * removeStandingEntity, and additions and removals go to both lists.
     */
    private Vector<StandingEntity> pointListCopy = new Vector<StandingEntity>();
    /**
     * Screen position of the down event in normal mode; the touch slop is measured from it.
     */
    private float originStartX;
    private float originStartY;
    /**
     * X scale of scaleTransMatrix. Marker bitmaps, text sizes and offsets are multiplied by
     * 1/allScale so they keep a fixed screen size; for example, at allScale 2 a 26 px label uses
     * text size 13 in content units and still shows 26 px tall.
     */
    private float allScale;
    /**
     * Maps content coordinates to screen coordinates. Drags and zooms are post-concatenated, so
     * each new gesture applies in screen space on top of the previous ones.
     */
    private Matrix scaleTransMatrix = new Matrix();
    /**
     * Overwritten by invert() before each read, in onDraw and addStandingEntity.
     */
    private Matrix scaleTransInverseMatrix = new Matrix();
    /**
     * Receives the same pans and zooms as scaleTransMatrix, starting from a translation of one
     * screen width.
     */
    private Matrix scaleRightTopMatrix = new Matrix();
    private NewSiteGestureDetector mScaleDragDetector;

    /**
     * Baseline of a marker label in screen pixels relative to the point; negative means above. It
     * is scaled by 1/allScale when drawn.
     */
    private int textHeight = -45;

    /**
     * True while a drop or bounce animation runs; onTouchEvent then rejects the gesture, and a
     * release message leaves the animation alone.
     */
    private boolean animatorIng;
    /**
     * Side length in pixels of the square marker bitmap that the asset is resized to.
     */
    private int standSize = 96;
    /**
     * Set by changeStandingPosition. While it is true, a dragged point keeps its original picture
     * id and gets a fresh pointRegion on release.
     */
    private boolean isChangeStandingPositionMode;
    /**
     * Cleared by changeStandingPosition so that moves are ignored until the next ACTION_UP; the
     * gesture that was in progress therefore cannot move the point, and only the following drag
     * can.
     */
    private boolean isChangUp = true;
    /**
     * standMatrix, standRectF and standPath are per-marker scratch objects reused on every draw to
     * avoid allocation in onDraw.
     */
    private Matrix standMatrix = new Matrix();
    private RectF standRectF = new RectF();
    private Path standPath = new Path();
    Path recyclePath=new Path();
    Paint linePaint = new Paint();
    /**
     * Set when new pictures are loaded; the next onDraw clears it and calls viewFinishDraw, so the
     * listener must be registered before the load.
     */
    private boolean isInitData;

    boolean isShowFileName;
    private long projectId;
    private long floorPlanPictureId;
    /**
     * Snapshot of the marker's view id, position and picture taken by changeStandingPosition;
     * cancel restores from it, and drags keep its picture id.
     */
    StandingEntity unChangeStandingEntity;
    /**
     * 防止粘连，双击超出样式!
     */
    long firstClickTime;
    /**
     * Last release event; a second tap more than 46 px away from it in either axis is not treated
     * as a double tap. A double tap sets it to null.
     */
    MotionEvent firstUpEvent;
    // 双击屏幕居中!
    float midX;
    float midY;
    /**
     * Down position of the current gesture: content coordinates in normal mode, screen coordinates
     * in point-selection mode.
     */
    private float startX, startY;
    /**
     * Screen width and height, with the height reduced by the action bar height.
     */
    private int[] screenSize;
    /**
     * When true, each picture is drawn prescaled by 4, so a bitmap with a quarter of the width and
     * height covers the same content area.
     */
    private boolean isSampleSize;
    /**
     * Screen position of the dragged marker recorded when a second finger lands; onDraw maps it
     * back into content coordinates on every frame, so the marker stays under that pixel while the
     * content moves.
     */
    float screenPointX;
    float screenPointY;

    /**
     * Only this constructor loads the marker image, paints, handler, gesture detector and screen
     * size; the view is created from code with it.
     */
    public DrawPicView(Context context) {
        super(context);
        initArrowView(context);
        initPaint();
        initGestureHandler();
        mScaleDragDetector = new NewSiteGestureDetector(context, this);
        screenSize = ScreenUtils.getScreenSize(context, false);
        // For example, a 1080x1920 screen with a 168 px action bar leaves a 1080x1752 area that is
        // centred on during fitting and point placement.
        screenSize[1] = screenSize[1] - getActionBarSize(context);
        // scaleRightTopMatrix starts shifted right by one screen width.
        scaleRightTopMatrix.postTranslate(screenSize[0], 0);
        scaleTransInverseMatrix.postTranslate(screenSize[0] / 2, screenSize[1] / 2);
    }

    /**
     * Calls only the superclass, so none of the setup done in the one-argument constructor happens
     * here.
     */
    public DrawPicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls only the superclass, like the two-argument form.
     */
    public DrawPicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Decodes the marker asset and resizes it to standSize square; currentPointBitmap is derived
     * from it with ImageDispose.handleImage and is drawn for the marker being placed. On an
     * IOException the trace is printed and both bitmaps stay null.
     */
    private void initArrowView(Context context) {
        try (InputStream arrowStream = context.getAssets().open("add_location_img.png")) {
            arrowFlagBitmap = BitmapFactory.decodeStream(arrowStream);
            arrowFlagBitmap = ImageDispose.changeBitmapSize(arrowFlagBitmap, standSize, standSize);
            currentPointBitmap = ImageDispose.handleImage(arrowFlagBitmap, 0, 0, 255);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initPaint() {
        circleBluePaint = new Paint();
        circleBluePaint.setStyle(Paint.Style.STROKE);
        circleBluePaint.setStrokeWidth(6);
        circleBluePaint.setAntiAlias(true);
        circleBluePaint.setColor(0xFF0505F9);

        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(3);
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(0xFF44FF44);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initGestureHandler() {
        this.mHandler = new GestureHandler();
    }

    /**
     * Reads the theme's actionBarSize in pixels, returning 0 if the theme does not define it; the
     * typed array is recycled in finally even if the read fails.
     */
    protected int getActionBarSize(Context context){
        int sz = 0;
        TypedArray tv = context.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.actionBarSize});
        try {
            sz = tv.getDimensionPixelSize(0, 0);
        } finally {
            tv.recycle();
        }
        return sz;
    }
    public void setPointListener(OnPointViewListener listener) {
        this.mOnPointViewListener = listener;
    }

    public void setUser(FactoryConstant user) {
        this.mConstant = user;
    }

    public void setCrossPicture(boolean crossPicture) {
        this.mCrossPicture = crossPicture;
    }

    public GestureHandler getGestureHandler() {
        return this.mHandler;
    }


    /**
     * Pans only in normal mode or during a two-finger gesture, so a single-finger drag in
     * point-selection mode moves the marker instead of the content.
     */
    @Override
    public void onDrag(float dx, float dy) {
        if (!selectPointMode || twoFinger) {
            scaleTransMatrix.postTranslate(dx, dy);
            scaleRightTopMatrix.postTranslate(dx, dy);
            scaleTransMatrix.getValues(scaleTransValues);  //这里scaleTransValues == 当前的X轴和Y轴的缩放值
            allScale = scaleTransValues[0];
        }
    }

    /**
     * Flings are ignored, so the content stops where the drag ended.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {

    }

    /**
     * postScale about the focus keeps the content under the fingers fixed on screen while zooming;
     * allScale is refreshed so marker and text sizes follow.
     */
    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (!selectPointMode || twoFinger) {
            scaleTransMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            scaleRightTopMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            scaleTransMatrix.getValues(scaleTransValues);  //这里scaleTransValues == 当前的X轴和Y轴的缩放值
            allScale = scaleTransValues[0];
        }
    }

    /**
     * Returning false on a down while an animation runs makes Android skip the rest of that
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animatorIng) {
            return false;
        }
        if (!selectPointMode) {
            // The detector sees every event first, so panning and zooming happen alongside the
            // marker tap tracking below.
            this.mScaleDragDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (event.getEventTime() - firstClickTime < DOUBLE_TAB_TIMEOUT) {
                        doDoubleClick(event);
                    }
                    // Maps the down position into content coordinates through the inverse matrix.
                    // For example, with scale 2 and translation (100,50), screen (300,250) becomes
                    // ((300-100)/2, (250-50)/2) = (100,100).
                    scaleTransMatrix.getValues(scaleTransValues);
                    Matrix inverseMatrix = new Matrix();
                    scaleTransMatrix.invert(inverseMatrix);
                    inverseMatrix.getValues(floatValues);
                    originStartX = event.getX();
                    originStartY = event.getY();
                    startX = floatValues[0] * originStartX + floatValues[1] * originStartY + floatValues[2];
                    startY = floatValues[3] * originStartX + floatValues[4] * originStartY + floatValues[5];
                    // Hit test against the matrixRegion each marker got on the last draw, in
                    // content coordinates; the first match in pointList order wins.
                    for (StandingEntity point : pointList) {
                        if (point.matrixRegion.contains((int) startX, (int) startY)) {
                            //匹配到选中点
                            if (mCurrentDownEvent != null) {
                                mCurrentDownEvent.recycle();
                            }
                            // Message 0 stores the marker in the handler as the selection; any
                            // earlier long-press message is removed before the new one is
                            // scheduled.
                            Message message = Message.obtain();
                            message.obj = point;
                            message.what = 0;
                            this.mHandler.sendMessage(message);
                            mCurrentDownEvent = MotionEvent.obtain(event);
                            mHandler.removeMessages(LONG_PRESS);
                            this.mHandler.sendEmptyMessageAtTime(LONG_PRESS, mCurrentDownEvent.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
                            // This break leaves only the for loop; the one below leaves the
                            // switch.
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offsetX = event.getX() - originStartX;
                    float offsetY = event.getY() - originStartY;
                    // A move beyond the slop in either axis sends message 2, which drops the
                    // selection and the pending long press, so a drag that starts on a marker pans
                    // without clicking it.
                    if (Math.abs(offsetX) >= TOUCH_SLOP || Math.abs(offsetY) >= TOUCH_SLOP) {
                        this.mHandler.sendEmptyMessage(2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release or cancel sends message 1; the handler bounces and clicks the marker
                    // only if a selection survived the gesture.
                    this.mHandler.sendEmptyMessage(1);
                    firstUpEvent = MotionEvent.obtain(event);
                    // The up event's getDownTime is the down time of this gesture, and the
                    // double-tap check on the next down compares against it.
                    firstClickTime = event.getDownTime();
                    break;
            }
        } else {//操作点
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Double tap resets the view in this mode too, before any point dragging.
                    if (event.getEventTime() - firstClickTime < DOUBLE_TAB_TIMEOUT) {
                        doDoubleClick(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // After a pinch, onDraw has already moved the marker; arrowMatrix is rebuilt
                    // at its new position so the next single-finger drag starts from there.
                    if (twoFinger) {
                        arrowMatrix.reset();
                        arrowMatrix.postTranslate(currentStandingEntity.getTransPointX(), currentStandingEntity.getTransPointY());
                    }
                    firstClickTime = event.getDownTime();
                    firstUpEvent = MotionEvent.obtain(event);
                    // twoFinger is cleared only when the last finger lifts, so after a pinch the
                    // lone remaining finger keeps panning instead of grabbing the marker.
                    twoFinger = false;
                    break;
                // Records the marker's screen position through scaleTransMatrix, for example
                // content (100,100) at scale 2 with translation (100,50) gives screen (300,250);
                // onDraw keeps the marker there during the pinch.
                case MotionEvent.ACTION_POINTER_DOWN:
                    twoFinger = true;
                    scaleTransMatrix.getValues(centerPointValues);
                    screenPointX = centerPointValues[0] * endX + centerPointValues[1] * endY + centerPointValues[2];
                    screenPointY = centerPointValues[3] * endX + centerPointValues[4] * endY + centerPointValues[5];
                    break;
            }
            // Fed after twoFinger is set, so onDrag and onScale already see a pinch on the event
            // that starts it.
            this.mScaleDragDetector.onTouchEvent(event);
            if (!twoFinger) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        // Captures the starting marker matrix that every move of this drag is
                        // measured from.
                        tempMatrix.set(arrowMatrix);
                        arrowMatrix.set(tempMatrix);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are dropped until isChangUp is restored by a release, and the
                        // return skips invalidate().
                        if (!isChangUp) {
                            return false;
                        }
                        // The screen offset is divided by allScale to get content units. For
                        // example, at allScale 2 a 100 px finger move shifts the point 50 units,
                        // which shows as 100 px, so the marker follows the finger.
                        float dx = event.getX() - startX;
                        float dy = event.getY() - startY;
                        arrowMatrix.set(tempMatrix);
                        arrowMatrix.postTranslate(dx / allScale, dy / allScale);
                        // arrowMatrix holds only a translation, so entries 2 and 5 are the point's
                        // content coordinates.
                        arrowMatrix.getValues(floatValues);
                        endX = floatValues[2];
                        endY = floatValues[5];
                        // The last picture whose region contains the point wins; if none contains
                        // it, currentPictureId keeps its previous value.
                        for (PictureMatrixBitmap bitmap : pictureMatrixBitmapList) {
                            if (bitmap.region.contains((int) endX, (int) endY)) {
                                Log.v(TAG, "onTouchEvent:点落到 " + bitmap.floorPlanPictureId);
                                currentPictureId = bitmap.floorPlanPictureId;
                            }
                        }
                        // In change mode the picture id is forced back to the original one, so
                        // moving a point never reassigns it to another picture.
                        if (isChangeStandingPositionMode) {
                            currentPictureId = unChangeStandingEntity.getFloorPlanPictureId();
                        }
                        currentStandingEntity.setTransPointX(endX);
                        currentStandingEntity.setTransPointY(endY);
                        currentStandingEntity.setFloorPlanPictureId(currentPictureId);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isChangUp) {
                            isChangUp = true;
                        }
                        // Converts the point into the pixel coordinates of its picture through
                        // that picture's reverseMatrix; only the picture with the matching id
                        // writes pointX and pointY, and with no match they keep their old values.
                        for (PictureMatrixBitmap bitmap : pictureMatrixBitmapList) {
                            bitmap.reverseMatrix.getValues(floatValues);
                            float pointX = endX * floatValues[0] + endY * floatValues[1] + floatValues[2];
                            float pointY = endX * floatValues[3] + endY * floatValues[4] + floatValues[5];
                            if (currentPictureId == bitmap.floorPlanPictureId) {
                                currentStandingEntity.setPointX(pointX);
                                currentStandingEntity.setPointY(pointY);
                            }
                        }
                        // Only an existing point being moved gets a new pointRegion here; a newly
                        // added point gets one in getLastStandingEntity.
                        if (this.isChangeStandingPositionMode) {
                            RectF rectF = new RectF();
                            currentStandingEntity.pointPath = generatePath(currentStandingEntity.getTransPointX(), currentStandingEntity.getTransPointY());
                            currentStandingEntity.pointPath.computeBounds(rectF, true);
                            currentStandingEntity.pointRegion.set((int) (rectF.left), (int) (rectF.top), (int) (rectF.right), (int) (rectF.bottom));
                        }
                        break;
                }
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clears to white in screen space before concat, so the background is not transformed.
        canvas.drawColor(0xFFFFFFFF);
        canvas.concat(scaleTransMatrix);
        // Pictures are drawn first, so markers always appear above them.
        for (PictureMatrixBitmap bitmap : pictureMatrixBitmapList) {
            tempScaleMatrix.set(bitmap.leftTopMatrix);
            if (isSampleSize) {
                tempScaleMatrix.preScale(4.0f, 4.0f);
            }
            if (bitmap.bitmap != null) {
                canvas.drawBitmap(bitmap.bitmap, tempScaleMatrix, null);
            }
        }
        // Screen pixel sizes below are multiplied by this to get content units that look the same
        // at every zoom.
        float invertScale = 1 / allScale;
        for (StandingEntity entity : pointList) {
            //获取变换后的点
            float transPointX = entity.getTransPointX();
            float transPointY = entity.getTransPointY();
            Bitmap bit = entity.colorBit;
            // A marker with no tinted bitmap is not drawn, and its matrixRegion is not refreshed
            // here.
            if (bit == null) {
                continue;
            }
            entity.textPaint.setTextSize(33 * invertScale);
            circleBluePaint.setStrokeWidth(6 * invertScale);
            // The marker being placed is drawn with currentPointBitmap. During a pinch its content
            // position is recomputed from the screen point saved at pointer-down through the
            // inverse matrix, then stored in the entity and in endX and endY.
            if (entity == currentStandingEntity) {
                transPointX = currentStandingEntity.getTransPointX();
                transPointY = currentStandingEntity.getTransPointY();
                bit = currentPointBitmap;
             if (twoFinger){//旋转或拉伸模式，取消平移改变坐标，
                 scaleTransMatrix.invert(scaleTransInverseMatrix);  //scaleTransInverseMatrix == scaleTransMatrix的逆
                 scaleTransInverseMatrix.getValues(centerPointValues);
                 transPointX = centerPointValues[0] * screenPointX + centerPointValues[1] * screenPointY + centerPointValues[2];
                 transPointY = centerPointValues[3] * screenPointX + centerPointValues[4] * screenPointY + centerPointValues[5];
                 endX=transPointX;
                 endY=transPointY;
                 entity.setTransPointX(transPointX);
                 entity.setTransPointY(transPointY);
             }
            }
            // Scales the bitmap to screen size and places it so its horizontal centre is at the
            // point and its bottom edge is 8 screen pixels below it. For example, a 96x96 bitmap
            // at allScale 2 covers x-24..x+24 and y-44..y+4 in content units.
            standMatrix.reset();
            standMatrix.postScale(invertScale, invertScale);
            standMatrix.postTranslate(transPointX - (bit.getWidth() / 2) * invertScale, transPointY - (bit.getHeight()) * invertScale + 8 * invertScale);
            canvas.drawBitmap(bit, standMatrix, null);
            // Same rectangle as the bitmap; its bounds become matrixRegion, which onTouchEvent
            // uses for hit testing, so the tap area tracks the zoom but only updates when a frame
            // is drawn.
            standPath.reset();
            standPath.moveTo(transPointX - (bit.getWidth() / 2) * invertScale, transPointY - (bit.getHeight()) * invertScale + 8 * invertScale);
            standPath.lineTo(transPointX - (bit.getWidth() / 2) * invertScale + bit.getWidth() * invertScale, transPointY - (bit.getHeight()) * invertScale + 8 * invertScale);
            standPath.lineTo(transPointX - (bit.getWidth() / 2) * invertScale + bit.getWidth() * invertScale, transPointY - (bit.getHeight()) * invertScale + 8 * invertScale + bit.getHeight() * invertScale);
            standPath.lineTo(transPointX - (bit.getWidth() / 2) * invertScale, transPointY - (bit.getHeight()) * invertScale + 8 * invertScale + bit.getHeight() * invertScale);
            standPath.close();
            standPath.computeBounds(standRectF, true);
            entity.matrixRegion.set((int) standRectF.left, (int) standRectF.top, (int) standRectF.right, (int) standRectF.bottom);
            // Labels are drawn white here, replacing the blue set when the marker was created.
            entity.textPaint.setColor(0xFFFFFFFF);
            String fileName = entity.originalFileName;
            KLog.e("jdoe test DrawPicView originalFileName =" + fileName);
            if (isShowFileName == true && !TextUtils.isEmpty(fileName)) {
                entity.textPaint.setTextSize(26 * invertScale);
            }

            // Shows the marker's file name when file names are switched on and the name is
            // non-empty; otherwise it shows the view-wide flagName.
            String flagName = (isShowFileName && !TextUtils.isEmpty(fileName)) ? fileName : DrawPicView.this.flagName;
            entity.textPaint.setTextSize(26 * invertScale);
            // Centres the text on the point, with its baseline 45 screen pixels above it; for
            // example, at allScale 0.5 that is 90 content units above the point.
            canvas.drawText(flagName, transPointX - entity.textPaint.measureText(flagName) / 2, transPointY + textHeight * invertScale, entity.textPaint);

        }
        // Runs once after each data load, on the first frame drawn with the new data.
        if (isInitData) {
            isInitData = false;
            mOnPointViewListener.viewFinishDraw();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and reports an exact 10000 by 10000 pixel size.
        int space=MeasureSpec.makeMeasureSpec(10000, MeasureSpec.EXACTLY);
        super.onMeasure(space, space);
    }

    /**
     * Restores the fit-to-screen view saved by calculateXY unless the second tap is more than 46
     * px from the previous release in x or y; with no previous release recorded, the distance
     * check is skipped.
     */
    private void doDoubleClick(MotionEvent event) {
        if (firstUpEvent != null) {
            if (Math.abs(firstUpEvent.getX() - event.getX()) > 46.0f || Math.abs(firstUpEvent.getY() - event.getY()) > 46.0f) {
                KLog.e(TAG, "doDoubleClick:DOUBLE_TAB out");
                return;
            }
        }
        scaleTransMatrix.set(stateCenterMatrix);
        scaleRightTopMatrix.set(stateCenterRightTopMatrix);
        scaleTransMatrix.getValues(scaleTransValues);
        allScale = scaleTransValues[0];
        // Clearing the stored release means a third quick tap is checked against the next release,
        // not this one.
        firstUpEvent = null;
        invalidate();
    }

    @NonNull
    private Path generatePath(float x, float y) {
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(arrowFlagBitmap.getWidth() + x, y);
        path.lineTo(arrowFlagBitmap.getWidth() + x, arrowFlagBitmap.getHeight() + y);
        path.lineTo(x, y + arrowFlagBitmap.getHeight());
        path.close();
        path.offset(-arrowFlagBitmap.getWidth() / 2, -arrowFlagBitmap.getHeight() + 8);
        return path;
    }

    //设置拾取点模式!
    public void setSelectePointMode(boolean selectePointMode) {
        // Takes effect on the next touch event; a gesture already in progress switches branches
        // mid-stream.
        this.selectPointMode = selectePointMode;
    }


    /**
     * Redraws at once, because every label without a shown file name uses this text.
     */
    public void setFlagName(String flagName) {
        this.flagName = flagName;
        invalidate();
    }

    /**
     * 屏幕中心显示
     */
    public void addStandingEntity() {
        // Runs on the main thread. It places a new point at half the screen width and one fifth of
        // the screen height, mapped into content coordinates. For example, at identity on a
        // 1080x1800 area the point lands at (540,360).
        Observable.create((ObservableEmitter<StandingEntity[]> e) -> {
            // Fresh matrices that hold only the new point's translation, so a later drag starts
            // from the new point and not from an earlier one.
            arrowMatrix = new Matrix();
            tempMatrix = new Matrix();
            // Maps screen position (width/2, height/5) back into content coordinates through the
            // inverse of the current view transform.
            scaleTransMatrix.invert(scaleTransInverseMatrix);
            scaleTransInverseMatrix.getValues(centerPointValues);
            endX = centerPointValues[0] * screenSize[0] / 2 + centerPointValues[1] * screenSize[1] / 5 + centerPointValues[2];
            endY = centerPointValues[3] * screenSize[0] / 2 + centerPointValues[4] * screenSize[1] / 5 + centerPointValues[5];
            arrowMatrix.postTranslate(endX, endY);
            currentStandingEntity = new StandingEntity();
            // A random UUID with the dashes removed, which leaves 32 hex characters.
            currentStandingEntity.setStandingPositionUUID(UUID.randomUUID().toString().replaceAll("-",""));
            currentStandingEntity.setProjectId(projectId);
            currentStandingEntity.setTransPointX(endX);
            currentStandingEntity.setTransPointY(endY);
            currentStandingEntity.colorBit = ImageDispose.tintBitmap(arrowFlagBitmap, Color.BLUE);
            currentStandingEntity.textPaint.setStyle(Paint.Style.FILL);
            currentStandingEntity.textPaint.setStrokeWidth(1);
            currentStandingEntity.textPaint.setAntiAlias(true);
            currentStandingEntity.textPaint.setColor(Color.BLUE);
            currentStandingEntity.textPaint.setTextSize(33);
            // Picture coordinates are filled in only when a picture id is known; the picture is
            // whatever currentPictureId holds, not one chosen by where the new point lands.
            if (currentPictureId != -1) {
                currentStandingEntity.setFloorPlanPictureId(currentPictureId);
                for (PictureMatrixBitmap bitmap : pictureMatrixBitmapList) {
                    bitmap.reverseMatrix.getValues(floatValues);
                    float pointX = endX * floatValues[0] + endY * floatValues[1] + floatValues[2];
                    float pointY = endX * floatValues[3] + endY * floatValues[4] + floatValues[5];
                    if (currentPictureId == bitmap.floorPlanPictureId) {
                        currentStandingEntity.setPointX(pointX);
                        currentStandingEntity.setPointY(pointY);
                    }
                }
            }
            //添加到链表
            pointList.add(currentStandingEntity);
            pointListCopy.add(currentStandingEntity);
            // The drop starts 200 screen pixels above the target; for example, at scale 0.5 that
            // is 400 content units.
            float startY = currentStandingEntity.getTransPointY() - 200.0f / scaleTransValues[0];
            float endY = currentStandingEntity.getTransPointY();
            StandingEntity startEntity = new StandingEntity();
            StandingEntity endEntity = new StandingEntity();
            startEntity.setTransPointY(startY);
            endEntity.setTransPointY(endY);
            //开始上升绘制动画!
            StandingEntity[] array = new StandingEntity[2];
            array[0] = startEntity;
            array[1] = endEntity;
            e.onNext(array);
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((objects) -> {
            ValueAnimator animator = ValueAnimator.ofObject(new StandEvaluator(), objects[0], objects[1]);
            animator.addUpdateListener((animation) -> {
                invalidate();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation1) {
                    super.onAnimationEnd(animation1);
                    animatorIng = false;
                }
            });
            // A strong deceleration over 400 ms; animatorIng blocks touches until onAnimationEnd
            // clears it.
            animator.setInterpolator(new DecelerateInterpolator(3.0f));
            animator.setDuration(400);
            animator.start();
            animatorIng = true;
        }, e -> {
            e.printStackTrace();
            KLog.e(e);
        });
    }

    /**
     * 为保证拉伸后同步point对象内的region 信息及时更新，取出最后一个point,一并更新，
     *
     * @return
     */
    public StandingEntity getLastStandingEntity() {
        StandingEntity entity = pointList.get(pointList.size() - 1);
        RectF rectF = new RectF();
        entity.pointPath = generatePath(entity.getTransPointX(), entity.getTransPointY());
        entity.pointPath.computeBounds(rectF, true);
        // setPath with the bounds as the clip gives a region of exactly the marker rectangle.
        entity.pointRegion.setPath(entity.pointPath, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        //由于point并无域picture关联，此处加入相应的picture x Y 信息，以便建模中使用，
        for (PictureMatrixBitmap pictureBitMap : pictureMatrixBitmapList) {
            if (pictureBitMap.floorPlanPictureId.longValue() == entity.getFloorPlanPictureId().longValue()) {
                entity.setPicX(pictureBitMap.originWidth);
                entity.setPicY(pictureBitMap.originHeight);
            }
        }
        return entity;
    }

    /**
     * Removes the first point whose viewId and uploaderId both match, then rebuilds pointList from
     * the full list, which also drops any visibility filter.
     */
    public void removeStandingEntity(final int removeIndex, final long uploaderId) {
        Observable.create((ObservableEmitter<Integer> e) -> {
            for (StandingEntity entity : pointList) {
                if (entity.viewId == removeIndex && entity.getUploaderId() == uploaderId) {
                    pointList.remove(entity);
                    pointListCopy.remove(entity);
                    // The loop stops right after the removal, because continuing a Vector's
                    // fail-fast iterator after a removal throws ConcurrentModificationException.
                    break;
                }
            }
            pointList.clear();
            pointList.addAll(pointListCopy);
            e.onNext(1);
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).compose(life).subscribe((i) -> {
            invalidate();
        }, KLog::e);
    }

    public void setLife(LifecycleTransformer life) {
        this.life = life;
    }

    /**
     * Removes whichever marker is current: the last one added or the one under change. It does
     * nothing after cancelChangeStandingPosition has cleared it.
     */
    public void removeLastStandingEntity() {
        if (currentStandingEntity != null) {
            pointList.remove(currentStandingEntity);
            pointListCopy.remove(currentStandingEntity);
        }
        invalidate();
    }

    /**
     * Keeps only points whose UUID appears in the given list, in the full list's order.
     * Objects.equals lets a null UUID match a null entry, and a UUID listed twice adds its point
     * twice.
     */
    public void setStandsVisible(List<String> uuid) {
        pointList.clear();//清除所有立桩
        for (int i = 0; i < pointListCopy.size(); i++) {
            for (int j = 0; j < uuid.size(); j++) {
                if (Objects.equals(pointListCopy.get(i).getStandingPositionUUID(), uuid.get(j))){
                    pointList.add(pointListCopy.get(i));
                }
            }
        }
        invalidate();
    }

    /**
     * Undoes any filter by copying the full list back.
     */
    public void setStandAllVisible() {
        pointList.clear();
        pointList.addAll(pointListCopy);
        invalidate();
    }

    /**
     * Replaces all pictures and points with the new data. Points come from each picture's
     * standingPositionList, and currentPictureId ends as the last picture's id.
     */
    public void addPictureMatrixBitmapList(List<PictureMatrixBitmap> bitmapList, boolean firstLoad) {
        Observable.create((ObservableEmitter<Integer> e) -> {
            pointList.clear();
            pointListCopy.clear();
            isInitData = true;
            pictureMatrixBitmapList.clear();
            pictureMatrixBitmapList.addAll(bitmapList);
            //把图片对应的standings加入到一个篮子中去
            for (int i = 0; i < pictureMatrixBitmapList.size(); i++) {
                PictureMatrixBitmap bitmap = pictureMatrixBitmapList.get(i);
                pointList.addAll(bitmap.standingPositionList);
                currentPictureId = bitmap.floorPlanPictureId;
            }
            // Sorted oldest first, so newer markers are drawn on top while the hit test in
            // onTouchEvent finds older ones first.
            Collections.sort(pointList, (entity, t1) -> Long.compare(entity.getStandingPositionCreateTime(), t1.getStandingPositionCreateTime()));
            RectF rectF = new RectF();
            for (int i = 0; i < pointList.size(); i++) {
                StandingEntity standingEntity = pointList.get(i);
                // Loaded points have no tint yet, so each gets a blue copy of the marker plus the
                // same label paint setup used for new points.
                standingEntity.colorBit = ImageDispose.tintBitmap(arrowFlagBitmap, Color.BLUE);  //初始化数据没有color
                standingEntity.textPaint.setStyle(Paint.Style.FILL);
                standingEntity.textPaint.setStrokeWidth(1);
                standingEntity.textPaint.setAntiAlias(true);
                standingEntity.textPaint.setColor(Color.BLUE);
                standingEntity.textPaint.setTextSize(33);
                standingEntity.pointPath = generatePath(standingEntity.getTransPointX(), standingEntity.getTransPointY());//生成路径
                standingEntity.pointPath.computeBounds(rectF, true);
                standingEntity.pointRegion.set((int) (rectF.left), (int) (rectF.top), (int) (rectF.right), (int) (rectF.bottom));
            }
            pointListCopy.addAll(pointList);
            // Only a first load refits the view; later reloads keep the user's current pan and
            // zoom.
            if (firstLoad) {
                calculateXY();
            }
            e.onNext(1);
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((integer) -> {
            postInvalidate();
        }, (ee) -> {
            KLog.e(ee);
        });
    }

    /**
     * Fits the union of all picture bounds to the screen. For example, bounds 0..2000 by 0..1000
     * on 1080x1752 give centre (1000,500), a translation of (-460,376) to the screen centre, and
     * scale min(0.54, 1.752) = 0.54 about that centre. The result is saved for the double-tap
     * reset.
     */
    private void calculateXY() {
        float maxX = -Integer.MAX_VALUE;
        float minX = Integer.MAX_VALUE;
        float minY = Integer.MAX_VALUE;
        float maxY = -Integer.MAX_VALUE;
        this.scaleTransMatrix.reset();
        scaleRightTopMatrix.reset();
        for (PictureMatrixBitmap pictureBitMap : pictureMatrixBitmapList) {
            RectF rectF = new RectF();
            pictureBitMap.path.computeBounds(rectF, true);
            if (rectF.right > maxX)
                maxX = rectF.right;
            if (rectF.top < minY)
                minY = rectF.top;
            if (rectF.left < minX)
                minX = rectF.left;
            if (rectF.bottom > maxY)
                maxY = rectF.bottom;
        }
        midX = (maxX + minX) / 2;
        midY = (maxY + minY) / 2;
        // 内容中心移到屏幕中心
        float dx = midX - screenSize[0] / 2;
        float dy = midY - screenSize[1] / 2;
        float scaleX = (float) screenSize[0] / Math.abs(maxX - minX);
        float scaleY = (float) screenSize[1] / Math.abs(maxY - minY);
        scaleTransMatrix.postTranslate(-dx, -dy);
        scaleRightTopMatrix.postTranslate(-dx, -dy);
        float scale;
        // The smaller ratio wins, so the whole content fits on both axes.
        if (scaleX > scaleY) {
            scale = scaleY;
        } else {
            scale = scaleX;
        }
        scaleTransMatrix.postScale(scale, scale, screenSize[0] / 2, screenSize[1] / 2);
        scaleRightTopMatrix.postScale(scale, scale, screenSize[0] / 2, screenSize[1] / 2);
        stateCenterMatrix.set(this.scaleTransMatrix);
        stateCenterRightTopMatrix.set(this.scaleRightTopMatrix);
        scaleTransMatrix.getValues(scaleTransValues);
        allScale = scaleTransValues[0];
    }

    public void setChange(boolean change) {
        this.isChangeStandingPositionMode = change;
    }

    //改变点位
    public boolean changeStandingPosition(StandingEntity entity) {
        this.isChangeStandingPositionMode = true;
        isChangUp = false;
        currentStandingEntity = entity;
        currentPictureId = currentStandingEntity.getFloorPlanPictureId();
        endX = currentStandingEntity.getTransPointX();
        endY = currentStandingEntity.getTransPointY();
        unChangeStandingEntity = new StandingEntity();
        unChangeStandingEntity.setViewId(entity.getViewId());
        unChangeStandingEntity.setTransPointX(currentStandingEntity.getTransPointX());
        unChangeStandingEntity.setTransPointY(currentStandingEntity.getTransPointY());
        unChangeStandingEntity.setFloorPlanPictureId(currentStandingEntity.getFloorPlanPictureId());

        tempMatrix = new Matrix();
        arrowMatrix = new Matrix();
        arrowMatrix.postTranslate(endX, endY);
        invalidate();
        return true;
    }

    public StandingEntity getCurrentStandingEntity() {
        return currentStandingEntity;
    }

    public void setCurrentStandingEntity(StandingEntity currentStandingEntity) {
        this.currentStandingEntity = currentStandingEntity;
    }

    /**
     * Puts the point back at its snapshot position, rebuilds its pointRegion and clears the
     * current point; it needs changeStandingPosition to have run first.
     */
    public void cancelChangeStandingPosition() {
        isChangeStandingPositionMode = false;
        currentStandingEntity.setTransPointX(unChangeStandingEntity.getTransPointX());
        currentStandingEntity.setTransPointY(unChangeStandingEntity.getTransPointY());
        RectF rectF = new RectF();
        currentStandingEntity.pointPath = generatePath(currentStandingEntity.getTransPointX(), currentStandingEntity.getTransPointY());
        currentStandingEntity.pointPath.computeBounds(rectF, true);
        currentStandingEntity.pointRegion.set((int) (rectF.left), (int) (rectF.top), (int) (rectF.right), (int) (rectF.bottom));
        endX = unChangeStandingEntity.getTransPointX();
        endY = unChangeStandingEntity.getTransPointY();
        currentStandingEntity = null;
        invalidate();
    }

    /**
     * Leaves change mode and keeps the moved position; the point stays current.
     */
    public void updateStandingPositionSuccess() {
        isChangeStandingPositionMode = false;
    }

    public void setOnPointViewClickListener(OnPointViewListener mOnOnPointViewClickListener) {
        this.mOnPointViewListener = mOnOnPointViewClickListener;
    }

    public void toggleShowFileName() {
        isShowFileName = !isShowFileName;
        invalidate();
    }

    public void setShowFileName(boolean showFileName) {
        if (showFileName) {
            isShowFileName = true;
        } else {
            isShowFileName = false;
        }
        invalidate();
    }


    public void setLineList(List<Line> lineList) {
        this.mLineList = lineList;
        postInvalidate();
    }

    public List<Line> getLineList() {
        return this.mLineList;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public long getProjectId() {
        return this.projectId;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public boolean getAutoMode() {
        return this.autoMode;
    }

    public void setFloorPlanPictureId(long floorPlanPictureId) {
        this.floorPlanPictureId = floorPlanPictureId;
    }

    public long getFloorPlanPictureId() {
        return floorPlanPictureId;
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the view. standingEntity is the marker selected by message 0, cleared by a
     * cancel, by a long press or at the end of a click bounce.
     */
    public class GestureHandler extends Handler {
        StandingEntity standingEntity;

        GestureHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    standingEntity = (StandingEntity) msg.obj;
                    break;
                case 1:
                    // If the long press already fired or a move cancelled the selection, the
                    // release does nothing.
                    if (standingEntity == null) {
                        return;
                    }
                    // During another animation the release is skipped, but the selection is kept.
                    if (animatorIng) {
                        return;
                    }
                    // Cancels the pending long press so that a click and a long press never both
                    // fire for one tap.
                    mHandler.removeMessages(LONG_PRESS);
                    // The bounce peaks halfway to this start value, 40 screen pixels above the
                    // marker; see StandEvaluator2.
                    float startY = standingEntity.getTransPointY() - 80.0f / scaleTransValues[0];
                    float endY = standingEntity.getTransPointY();
                    ValueAnimator animator = ValueAnimator.ofObject(new StandEvaluator2(), startY, endY);
                    animator.addUpdateListener((animation) -> {
                        float top = (float) animation.getAnimatedValue();
                        if (standingEntity != null) {
                            standingEntity.setTransPointY(top);
                        }
                        invalidate();
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The click is reported only after the bounce finishes, then the
                            // selection and the animation flag are cleared.
                            mOnPointViewListener.onPointViewClick(standingEntity);
                            standingEntity = null;
                            animatorIng = false;
                        }
                    });
                    animator.setInterpolator(new DecelerateAccelerateInterpolator());
                    animator.setDuration(300);
                    animator.start();
                    animatorIng = true;
                    break;
                case 2:
                    mHandler.removeMessages(LONG_PRESS);
                    standingEntity = null;
                    break;
                // Fires when no move or release came within the tap and long-press timeouts after
                // the down on a marker.
                case LONG_PRESS:
                    if (standingEntity == null) {
                        return;
                    }
                    mOnPointViewListener.onPointViewLongClick(standingEntity);
                    standingEntity = null;
                    break;
            }
        }
    }

    /**
     * Up-and-back path for the bounce. For fraction 0 to 0.5 it goes from end toward start,
     * reaching their midpoint at 0.5; from 0.5 to 1 it goes from that midpoint back to end. With
     * start 80 units above end, the marker rises 40 and falls back.
     */
    public class StandEvaluator2 implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // ValueAnimator.ofObject boxes the floats as Float, and these casts unbox them.
            float start = (float) startValue;
            float end = (float) endValue;
            if (fraction < 0.5) {
                return end + (start - end) * fraction;
            } else {
                return start + (end - start) * fraction;
            }
        }
    }

    /**
     * Linear interpolation of Y between the two holder entities, written straight into
     * currentStandingEntity; the returned value is null and never used.
     */
    public class StandEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            StandingEntity startStanding = (StandingEntity) startValue;
            StandingEntity endStanding = (StandingEntity) endValue;
            float startTopY = startStanding.getTransPointY();
            float endTopY = endStanding.getTransPointY();
            float currentPointY = startTopY + (endTopY - startTopY) * fraction;
            currentStandingEntity.setTransPointY(currentPointY);
            return null;
        }
    }

    /**
     * Maps time to fraction so the first half decelerates from 0 to 0.5 and the second accelerates
     * from 0.5 to 1. For example, 0.25 gives sin(pi/4)/2 ≈ 0.354 and 0.75 gives (2 - 0.707)/2 ≈
     * 0.646.
     */
    public class DecelerateAccelerateInterpolator implements TimeInterpolator {

        @Override
        public float getInterpolation(float input) {
            if (input <= 0.5) {
                return (float) Math.sin(Math.PI * input) / 2;
            } else {
                return (float) (2 - Math.sin(Math.PI * input)) / 2;
            }
        }
    }


    /**
     * Click and long click come from GestureHandler after a tap on a marker in normal mode;
     * viewFinishDraw comes from onDraw once after each data load.
     */
    public interface OnPointViewListener {
        void onPointViewClick(StandingEntity entity);

        void onPointViewLongClick(StandingEntity entity);

        void viewFinishDraw();
    }

    /**
     * Read in onDraw on every frame; no redraw is requested here.
     */
    public void isInSampleSize(boolean isSampleSize) {
        this.isSampleSize = isSampleSize;
    }

    public void setStandAddLessNum(int lessNum) {

    }
}
