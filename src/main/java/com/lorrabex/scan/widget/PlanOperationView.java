/*
 * Draws a floor-plan bitmap with arrow-shaped label markers and lets the user pan, zoom, tap and
 * place those markers. Everything is drawn through one global matrix that maps internal picture
 * coordinates to view pixels, and touch points are mapped back through its inverse to hit-test
 * each label's region, which onDraw rebuilds every frame. Loading the plan and labels runs on an
 * io thread and finishes on the main thread by fitting the picture to the view. Adding or moving a
 * label enters select-point mode, where drags move only the selected marker, until
 * operationConfirm or operationCancel ends it; results go out through OnLabelChangedListener, and
 * clicks reach OnLabelClickedListener as ClickEventHandler messages.
 */
package com.lorrabex.scan.widget;

import android.content.Context;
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
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.NewSiteGestureDetector;
import com.lorrabex.scan.custom.OnGestureListener;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.utils.Util;
import com.jess.arms.utils.ImageDispose;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 平面图及标签数据绘制及操作View
 * 内部坐标系非View坐标系
 */
public class PlanOperationView extends View implements OnGestureListener {
    private static final String TAG = "PlanOperationView";

    private final static int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private final static int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private final static int DOUBLE_TAB_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * TREBLE_TAB_TIMEOUT takes the same double-tap timeout, so a third down must come within that
     * window after the second down, just as the second tap must come within it after the first
     * tap's release.
     */
    private final static int TREBLE_TAB_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    private final static int TEXT_HEIGHT = 0;
    private final static int LABEL_SIZE = 200;
    /**
     * Raises the arrow's hit point 8 px above the bottom edge of the arrow bitmap in
     * initArrowView.
     */
    private final static int TOUCH_SLOP = 8;

    /**
     * Static paints, configured once in the static block below and shared by every instance of the
     * view.
     */
    private static Paint testPaint = new Paint();
    private static Paint testMajorPaint = new Paint();
    private static Paint testAxisPaint = new Paint();
    private static Paint testTextPaint = new Paint();

    static {
        testPaint.setColor(Color.RED);
        testPaint.setStrokeWidth(2);
        testPaint.setAntiAlias(true);
        testPaint.setStyle(Paint.Style.FILL);

        testMajorPaint.setColor(Color.BLUE);
        testMajorPaint.setStrokeWidth(4);
        testMajorPaint.setAntiAlias(true);
        testMajorPaint.setStyle(Paint.Style.FILL);

        testAxisPaint.setColor(Color.BLACK);
        testAxisPaint.setStrokeWidth(8);
        testAxisPaint.setAntiAlias(true);
        testAxisPaint.setStyle(Paint.Style.FILL);

        testTextPaint.setStyle(Paint.Style.FILL);
        testTextPaint.setStrokeWidth(1);
        testTextPaint.setAntiAlias(true);
        testTextPaint.setColor(Color.BLACK);
        testTextPaint.setTextSize(33);
    }

    private Context mContext;

    private NewSiteGestureDetector mScaleDragDetector;

    private Handler mClickEventHandler;

    private Bitmap arrowBitmap;
    private Bitmap checkedArrowBitmap;
    private Bitmap emptyArrowBitmap;

    private PictureData mPictureData;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Copy-on-write so that onDraw and the touch handlers can iterate while import or add work on
     * the io thread clears or appends; each iteration sees a snapshot of the list.
     */
    private List<LabelData> mLabelDataList;
    /**
     * The marker being placed or moved in select-point mode, null otherwise; while set, its
     * scaleTransMatrix is driven by drags and onDraw derives its position from that matrix.
     */
    private LabelData mSelectedLabelData;

    /**
     * Chooses the decoder used at import and makes onDraw draw the plan bitmap at 4× scale.
     */
    private boolean mIsInSample = false;
    /**
     * Blocks addLabelStart while a plan is loading; mIsLabelIniting makes operationConfirm return
     * false while a new marker is still being built.
     */
    private boolean mIsOperationPictureIniting = false;
    private boolean mIsLabelIniting = false;
    private OnLabelChangedListener mLabelChangedListener;
    private OnLabelClickedListener mLabelClickedListener;

    //global matrix
    private Matrix mGlobalScaleTransMatrix = new Matrix();
    /**
     * Raw matrix values; index 0 (scale X) is read back as allScale, which equals the zoom because
     * only uniform scales and translations are applied to the global matrix.
     */
    private float[] mGlobalScaleTransValues = new float[9];
    /**
     * Recomputed with invert() right before each use, so it always matches the current global
     * matrix.
     */
    private Matrix mGlobalScaleTransInverseMatrix = new Matrix();

    //view计算tools
    private Matrix tempMatrix = new Matrix();
    /**
     * Scratch objects reused by onDraw and the touch handlers to avoid allocating per frame or
     * event; tempLabel is the same object passed to every listener call, and only the fields set
     * in that call are refreshed.
     */
    private Paint tempPaint = new Paint();
    private float[] tempPoint = new float[2];
    private RectF tempRectF = new RectF();
    private Label tempLabel = new Label();

    //view相关
    private int[] viewSize = new int[2];
    /**
     * Filled by the runnable posted in init after layout; both stay zero until it runs.
     */
    private float[] viewCenterPoint = new float[2];

    //底图 & 标识绘制相关
    private float allScale = 1f;
    /**
     * Arrow tip in arrow-bitmap pixels: horizontal center, TOUCH_SLOP above the bottom; for a
     * 96×96 arrow it is (48, 88). Markers are placed so this point lands on the label's
     * coordinates.
     */
    private float[] arrowPeakPoint = new float[2];
    /**
     * True from a second pointer going down until ACTION_UP in select-point mode; decides whether
     * gestures move the marker or the whole plan.
     */
    private boolean twoFinger = false;
    /**
     * Marker position saved by changeLabelPositionStart so operationCancel can restore it.
     */
    private float[] cachePosBeforeChanged = new float[2];

    //operation相关
    private boolean mIsSelectPointMode = false;
    /**
     * Distinguishes moving an existing label (true) from adding a new one (false) while in
     * select-point mode.
     */
    private boolean mIsChangingPosition = false;
    /**
     * Id of the highlighted label; -1 means none is checked.
     */
    private long mCheckedLabelId = -1;
    //点击相关
    private MotionEvent processingDownEvent;
    /**
     * Non-null between a down on a label and its release while a single tap or long press can
     * still be resolved; double and treble taps clear it at once.
     */
    private long firstTabTime = 0;
    /**
     * Uptime times (ms) used for the tap windows: firstTabTime is the release of the last accepted
     * single tap, firstDoubleTabTime the down of the last double tap.
     */
    private long firstDoubleTabTime = 0;

    public PlanOperationView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PlanOperationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PlanOperationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mLabelDataList = new CopyOnWriteArrayList<>();

        setFocusable(true);
        setWillNotDraw(false);
        // Width and height are zero until layout, so the size is captured in a posted runnable;
        // initScaleAndPosition and addLabelStart rely on these values.
        post(new Runnable() {
            @Override
            public void run() {
                viewSize[0] = getWidth();
                viewSize[1] = getHeight();
                // Integer division before widening to float, e.g. a width of 1081 gives a center
                // of 540.
                viewCenterPoint[0] = viewSize[0] / 2;
                viewCenterPoint[1] = viewSize[1] / 2;
            }
        });
        // The detector calls back onDrag, onScale and onFling on this view.
        mScaleDragDetector = new NewSiteGestureDetector(mContext, this);
        mClickEventHandler = new ClickEventHandler();
        initArrowView(mContext);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDrag(float dx, float dy) {
        // The marker's matrix lives in picture units under the global matrix, so the screen delta
        // is divided by the zoom: with allScale 2, a 10 px drag moves the marker 5 units, which
        // shows as 10 px.
        if (mIsSelectPointMode && !twoFinger) {//选点单指
            mSelectedLabelData.scaleTransMatrix.postTranslate(dx / allScale, dy / allScale);
        } else {
            //将整个image整体做平移处理
            mGlobalScaleTransMatrix.postTranslate(dx, dy);
            mGlobalScaleTransMatrix.getValues(mGlobalScaleTransValues);
            allScale = mGlobalScaleTransValues[0];

            // Counter-translation in picture units cancels the global move on screen: dx 30 with
            // allScale 3 moves the plan 30 px and the marker −10 units, i.e. −30 px, so it stays
            // under the finger's start point.
            if (mIsSelectPointMode) {//选点状态,则binding图片反向平移，保证其位置不变
                mSelectedLabelData.scaleTransMatrix.postTranslate(-dx / allScale, -dy / allScale);
            }
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // A one-finger gesture in select-point mode never zooms; onDraw's 1/allScale prescale
        // keeps markers at a constant screen size when the plan is scaled.
        if (!mIsSelectPointMode || twoFinger) {
            mGlobalScaleTransMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            mGlobalScaleTransMatrix.getValues(mGlobalScaleTransValues);
            allScale = mGlobalScaleTransValues[0];
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In select-point mode only the finger count is tracked and no tap, double tap or long
        // press is detected.
        if (mIsSelectPointMode) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    //关闭多指
                    twoFinger = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    //给出多指提示
                    twoFinger = true;
                    break;
            }
            mScaleDragDetector.onTouchEvent(event);
        } else {
            // The detector sees every event first, so panning and zooming still work while taps
            // are classified below.
            mScaleDragDetector.onTouchEvent(event);

            //attach单击 双击 长按事件控制
            final MotionEvent ev = event;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    //获取是否选中某一个label
                    //将touch point从GlobalMatrix 转换到内部matrix
                    tempPoint[0] = event.getX();
                    tempPoint[1] = event.getY();
                    // Maps the touch into picture units: with scale 2 and translation (100, 0), a
                    // touch at (300, 50) becomes (100, 25).
                    mGlobalScaleTransMatrix.invert(mGlobalScaleTransInverseMatrix);
                    mGlobalScaleTransInverseMatrix.mapPoints(tempPoint);

                    // The first label in list order whose region holds the point wins; the break
                    // stops the search after it.
                    for (LabelData labelData : mLabelDataList) {
                        if (labelData.region.contains((int) tempPoint[0], (int) tempPoint[1])) {
                            processingDownEvent = ev;

                            // The checked-change message is sent only when the id actually
                            // changes, and any pending one is removed first so the listener gets
                            // the latest label.
                            if (labelData.labelId != null && mCheckedLabelId != labelData.labelId) {
                                mCheckedLabelId = labelData.labelId;
                                mClickEventHandler.removeMessages(ClickEventHandler.EVENT_CHECKED_CHANGED);
                                Message msg2 = Message.obtain();
                                msg2.what = ClickEventHandler.EVENT_CHECKED_CHANGED;
                                msg2.obj = labelData;
                                mClickEventHandler.sendMessage(msg2);
                            }

                            // Down times and message times are both uptime-based. Example with a
                            // 300 ms window: a tap released at t=1000 sets firstTabTime; a down at
                            // 1200 is a double tap posted for 1500, and a third down before 1500
                            // turns it into an immediate treble tap.
                            if (ev.getDownTime() - firstDoubleTabTime < TREBLE_TAB_TIMEOUT) {
                                //检测到三击立即取消双击
                                mClickEventHandler.removeMessages(ClickEventHandler.EVENT_DOUBLE_TAB);
                                //检测到三击事件，立即发送，且不发送长按
                                Message msg = Message.obtain();
                                msg.what = ClickEventHandler.EVENT_TREBLE_TAB;
                                msg.obj = labelData;
                                mClickEventHandler.sendMessage(msg);

                                firstDoubleTabTime = 0;
                                processingDownEvent = null;
                            } else if (ev.getDownTime() - firstTabTime < DOUBLE_TAB_TIMEOUT) {
                                //检测到双击立即取消单击
                                mClickEventHandler.removeMessages(ClickEventHandler.EVENT_TAB);
                                //检测到双击事件，延时发送，且不发送长按
                                Message msg = Message.obtain();
                                msg.what = ClickEventHandler.EVENT_DOUBLE_TAB;
                                msg.obj = labelData;
                                // Posted a full window later so a third down can still remove it
                                // and send a treble tap instead.
                                mClickEventHandler.sendMessageAtTime(msg, ev.getDownTime() + TREBLE_TAB_TIMEOUT);

                                firstDoubleTabTime = ev.getDownTime();
                                processingDownEvent = null;
                            } else {
                                //发送长按事件，treble事件和double事件用完直接清零
                                Message msg = Message.obtain();
                                msg.what = ClickEventHandler.EVENT_LONG_PRESS;
                                msg.obj = labelData;
                                // Fires after TAP_TIMEOUT plus LONGPRESS_TIMEOUT unless a release
                                // before then removes it.
                                mClickEventHandler.sendMessageAtTime(msg, ev.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);

                                firstDoubleTabTime = 0;
                            }
                            // Leaves only the label loop; the outer break ends the switch case.
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    //检测up事件，若非长按检测是否为单击事件，需要范围约束
                    //如果非双击，检测是否为单击，如果是则发送单击发送消息
                    firstTabTime = 0;//保证单击超时长度
                    // Releases whose down did not hit a label, or that were already taken as
                    // double or treble taps, are ignored.
                    if (processingDownEvent == null) break;//非按下事件
                    long deltaTime = ev.getEventTime() - ev.getDownTime();
                    if (deltaTime < TAP_TIMEOUT + LONGPRESS_TIMEOUT) {//未超时
                        mClickEventHandler.removeMessages(ClickEventHandler.EVENT_LONG_PRESS);//停止长按事件发送
                        // A release within TAP_TIMEOUT of its down posts no single-tap message;
                        // only holds between TAP_TIMEOUT and the long-press deadline do.
                        if (deltaTime > TAP_TIMEOUT) {//已超过tap超时时间，将判断是否抬起到某个label上，是则发送单击事件
                            //范围约束
                            tempPoint[0] = event.getX();
                            tempPoint[1] = event.getY();
                            mGlobalScaleTransMatrix.invert(mGlobalScaleTransInverseMatrix);
                            mGlobalScaleTransInverseMatrix.mapPoints(tempPoint);

                            // The release point is hit-tested again, so the tap goes to whichever
                            // label lies under the finger at release.
                            for (LabelData labelData : mLabelDataList) {
                                if (labelData.region.contains((int) tempPoint[0], (int) tempPoint[1])) {
                                    //发送单击消息
                                    Message msg = Message.obtain();
                                    msg.what = ClickEventHandler.EVENT_TAB;
                                    msg.obj = labelData;
                                    // Delayed by DOUBLE_TAB_TIMEOUT so that a following down
                                    // inside that window can remove it and report a double tap.
                                    mClickEventHandler.sendMessageAtTime(msg, ev.getEventTime() + DOUBLE_TAB_TIMEOUT);

                                    firstTabTime = ev.getEventTime();
                                    break;
                                }
                            }
                        }
                    }
                    processingDownEvent = null;
                    break;
            }
        }

        // Every event redraws, and returning true keeps all later events of the gesture coming to
        // this view.
        invalidate();

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //build背景
        canvas.drawColor(Color.WHITE);

        //开始绘制底图 & lables
        canvas.save();
        // Everything drawn after this point is in picture units.
        canvas.concat(mGlobalScaleTransMatrix);

        //绘制底图
        if (mPictureData != null && mPictureData.bitmap != null) {
            // The plan's matrix is rebuilt each frame, so the 4× scale follows mIsInSample's
            // current value.
            mPictureData.scaleTransMatrix.reset();

            if (mIsInSample) {
                mPictureData.scaleTransMatrix.preScale(4f, 4f);
            }

            canvas.drawBitmap(mPictureData.bitmap, mPictureData.scaleTransMatrix, null);
        }

        //绘制标识
        for (LabelData labelData : mLabelDataList) {
            Bitmap workBitmap;
            // The marker being placed is always the blue arrow; other markers are gray without a
            // labelName, blue with one, and red when they are the checked label.
            if (labelData == mSelectedLabelData) {//选点状态下的label
                workBitmap = arrowBitmap;
            } else {
                if (labelData.labelName == null) {
                    workBitmap = emptyArrowBitmap;
                } else {
                    workBitmap = arrowBitmap;
                }
                if (labelData.labelId != null && mCheckedLabelId == labelData.labelId) {//选中
                    workBitmap = checkedArrowBitmap;
                }
            }

            if (workBitmap == null) continue;

            // Markers not being placed or moved keep an identity matrix, since confirm and cancel
            // reset it.
            tempMatrix.set(labelData.scaleTransMatrix);

            //标识矩阵的缩放和位移
            //原始的缩放效果为1/allScale，避免缩放后出现的缩放效果
            float relativeScale = 1/allScale;
            tempMatrix.preScale(relativeScale, relativeScale);

            // Shifts the scaled bitmap so its tip lands on the label position: with allScale 2 and
            // position (500, 300), relativeScale 0.5 gives (476, 256), and the tip (48, 88) maps
            // to 476+24, 256+44 = (500, 300).
            if (labelData != mSelectedLabelData) {
                //不使用绘制底图的canvas->mGlobalScaleTransMatrix相减坐标系，解决坐标系转换问题
                tempMatrix.postTranslate(labelData.posInPicX - arrowPeakPoint[0] * relativeScale, labelData.posInPicY - arrowPeakPoint[1] * relativeScale);
            } else {//更新labelData的新数据
                // The selected marker's position comes from its drag-driven matrix; its tip mapped
                // into picture units becomes posInPicX/Y, which operationConfirm reports, so the
                // position only updates when a frame is drawn.
                tempPoint[0] = arrowPeakPoint[0];
                tempPoint[1] = arrowPeakPoint[1];
                tempMatrix.mapPoints(tempPoint);
                labelData.posInPicX = tempPoint[0];
                labelData.posInPicY = tempPoint[1];
            }

            canvas.drawBitmap(workBitmap, tempMatrix, null);

            //更新region区域
            labelData.path.reset();
            labelData.path.moveTo(labelData.posInPicX - arrowPeakPoint[0] * relativeScale, labelData.posInPicY - arrowPeakPoint[1] * relativeScale);
            labelData.path.lineTo(labelData.posInPicX + arrowPeakPoint[0] * relativeScale, labelData.posInPicY - arrowPeakPoint[1] * relativeScale);
            labelData.path.lineTo(labelData.posInPicX + arrowPeakPoint[0] * relativeScale, labelData.posInPicY);
            labelData.path.lineTo(labelData.posInPicX - arrowPeakPoint[0] * relativeScale, labelData.posInPicY);
            labelData.path.close();
            labelData.path.computeBounds(tempRectF, true);
            labelData.region.set((int) tempRectF.left, (int) tempRectF.top, (int) tempRectF.right, (int) tempRectF.bottom);
        }
    }

    /**
     * All three variants derive from the resized blue arrow, so they share its size and tip point.
     */
    private void initArrowView(Context context) {
        //general
        arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.pick_img);
        arrowBitmap = ImageDispose.changeBitmapSize(arrowBitmap, 96, 96);
        arrowBitmap = ImageDispose.tintBitmap(arrowBitmap, Color.BLUE);

        checkedArrowBitmap = ImageDispose.tintBitmap(arrowBitmap, Color.RED);
        emptyArrowBitmap = ImageDispose.tintBitmap(arrowBitmap, Color.LTGRAY);

        // Integer division: an odd width rounds the tip's x down.
        arrowPeakPoint[0] = arrowBitmap.getWidth() / 2;
        arrowPeakPoint[1] = arrowBitmap.getHeight() - TOUCH_SLOP;
    }

    /**
     * 单个或多个Label进行编辑和增加删除的监听器
     */
    public interface OnLabelChangedListener {
        /**
         * 进行单个Label的新增
         *
         * @param label 新增的label
         * @return label唯一标识，返回Long.MAX_VALUE时则表示添加失败
         */
        public long onLabelAdded(Label label);

        /**
         * 单个Label的坐标发生改变
         *
         * @param label 更新Label
         */
        public void onLabelDataChanged(Label label);
    }

    public void setLabelChangedListener(OnLabelChangedListener listener) {
        mLabelChangedListener = listener;
    }

    /**
     * 单个或多个Label进行点击（选中变化、长按）监听器
     */
    public interface OnLabelClickedListener {
        /**
         * Receives -1 when the checked label is deleted.
         */
        void onCheckedChanged(long id);
        /**
         * Called only for markers that already have an id.
         */
        void onLongPress(long id);
    }

    public void setLabelClickedListener(OnLabelClickedListener listener) {
        mLabelClickedListener = listener;
    }

    /**
     * 导入平面图及Labels
     */
    public void importPlanAndLabels(ImageRow imgRow, List<Label> labels) {
        //初始化底图
        mIsOperationPictureIniting = true;
        // Posted, and so queued behind the size-capturing runnable from init, so viewSize is known
        // when initScaleAndPosition runs. An absent image path keeps the previous picture, while
        // the labels are still replaced.
        post(() -> {
            Disposable disposable = Observable.create(e -> {
                if (imgRow != null && imgRow.getFilePath() != null) {
                    mPictureData = new PictureData();
                    String imagePath = imgRow.getFilePath();
                    mPictureData.projectUid = imgRow.getProjectUid();
                    mPictureData.imageName = imgRow.getSaveFileName();
                    if (mIsInSample) {
                        mPictureData.bitmap = ImageDispose.getDiskBitmap(imagePath);
                    } else {
                        mPictureData.bitmap = ImageDispose.getDiskBitmapNoInSample(imagePath);
                    }

                    // The outline uses the size reported by Util.getImageWidthHeight, not the
                    // decoded bitmap's size, and initScaleAndPosition fits the view to this
                    // outline.
                    int[] size = Util.getImageWidthHeight(imagePath);
                    mPictureData.originWidth = size[0];
                    mPictureData.originHeight = size[1];

                    mPictureData.path.reset();
                    mPictureData.path.moveTo(0, 0);
                    mPictureData.path.lineTo(mPictureData.originWidth, 0);
                    mPictureData.path.lineTo(mPictureData.originWidth, mPictureData.originHeight);
                    mPictureData.path.lineTo(0, mPictureData.originHeight);
                    mPictureData.path.close();
                    //region初始化
                    RectF rectF = new RectF();
                    mPictureData.path.computeBounds(rectF, true);
                    mPictureData.region.setPath(mPictureData.path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
                }

                //初始化标签
                //每次导入标签都整体覆盖
                mLabelDataList.clear();
                if (labels != null) {
                    for (Label label : labels) {
                        LabelData tempLabelData = new LabelData();
                        tempLabelData.labelId = label.getId();
                        tempLabelData.labelName = label.getImageName();
                        tempLabelData.description = label.getDescription();
                        tempLabelData.posInPicX = label.getCoordX();
                        tempLabelData.posInPicY = label.getCoordY();

                        tempLabelData.bitmap = arrowBitmap;
                        tempLabelData.textPaint.setStyle(Paint.Style.FILL);
                        tempLabelData.textPaint.setStrokeWidth(1);
                        tempLabelData.textPaint.setAntiAlias(true);
                        tempLabelData.textPaint.setColor(Color.BLUE);
                        tempLabelData.textPaint.setTextSize(33);

                        mLabelDataList.add(tempLabelData);
                        KLog.e("label add, name:" + tempLabelData.labelName + ",posInPicX:" + tempLabelData.posInPicX +
                                ",posInPicY:" + tempLabelData.posInPicY);
                    }
                }

                e.onNext(1);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        // Resets zoom and pan to fit the new plan; the checked label id is kept.
                        initScaleAndPosition();
                        mIsOperationPictureIniting = false;
                        KLog.e("zachary test add bitmap success");
                        postInvalidate();
                    }, throwable -> {
                        mIsOperationPictureIniting = false;
                        Log.e(TAG, "accept: " + throwable);
                        throwable.printStackTrace();
                    });
            mCompositeDisposable.add(disposable);
        });
    }

    /**
     * 导入平面图
     */
    public void importPlan(ImageRow imgRow) {
        // With no path the picture is dropped at once, leaving zoom, pan and labels as they were.
        if (imgRow == null || imgRow.getFilePath() == null) {
            mPictureData = null;
            invalidate();
            return;
        }
        mIsOperationPictureIniting = true;
        // Only the picture is replaced; markers and their coordinates are untouched.
        Disposable disposable = Observable.create(e -> {
            mPictureData = new PictureData();
            String imagePath = imgRow.getFilePath();
            mPictureData.projectUid = imgRow.getProjectUid();
            mPictureData.imageName = imgRow.getSaveFileName();
            if (mIsInSample) {
                mPictureData.bitmap = ImageDispose.getDiskBitmap(imagePath);
            } else {
                mPictureData.bitmap = ImageDispose.getDiskBitmapNoInSample(imagePath);
            }

            int[] size = Util.getImageWidthHeight(imagePath);
            mPictureData.originWidth = size[0];
            mPictureData.originHeight = size[1];

            mPictureData.path.reset();
            mPictureData.path.moveTo(0, 0);
            mPictureData.path.lineTo(mPictureData.originWidth, 0);
            mPictureData.path.lineTo(mPictureData.originWidth, mPictureData.originHeight);
            mPictureData.path.lineTo(0, mPictureData.originHeight);
            mPictureData.path.close();
            //region初始化
            RectF rectF = new RectF();
            mPictureData.path.computeBounds(rectF, true);
            mPictureData.region.setPath(mPictureData.path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

            e.onNext(1);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> post(() -> {
                    initScaleAndPosition();
                    mIsOperationPictureIniting = false;
                    KLog.e("zachary test add bitmap success");
                    postInvalidate();
                }), throwable -> {
                    mIsOperationPictureIniting = false;
                    Log.e(TAG, "accept: " + throwable);
                    throwable.printStackTrace();
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 将底图居中并缩放至适应视图大小
     */
    private void initScaleAndPosition() {
        // With no picture the global matrix stays identity and allScale is 1.
        mGlobalScaleTransMatrix.reset();
        if (mPictureData == null) {
            allScale = 1;
            return;
        } else {
            mPictureData.scaleTransMatrix.reset();
        }

        //获取底图的总坐标系
        float maxX = Integer.MIN_VALUE;
        float minX = Integer.MAX_VALUE;
        float maxY = Integer.MIN_VALUE;
        float minY = Integer.MAX_VALUE;

        RectF rectF = new RectF();
        mPictureData.path.computeBounds(rectF, true);
        if (rectF.right > maxX) maxX = rectF.right;
        if (rectF.top < minY) minY = rectF.top;
        if (rectF.left < minX) minX = rectF.left;
        if (rectF.bottom > maxY) maxY = rectF.bottom;

        float wholeCenterX = (maxX + minX) / 2;
        float wholeCenterY = (maxY + minY) / 2;

        mGlobalScaleTransMatrix.postTranslate(-wholeCenterX + viewCenterPoint[0], -wholeCenterY + viewCenterPoint[1]);
        float modifiedWidth1 = Math.abs(maxX - minX);
        float modifiedHeight1 = Math.abs(maxY - minY);
        float scaleModified;
        // Picks the smaller ratio so the whole picture fits: a 2000×1000 picture in a 1000×1000
        // view is first translated by (−500, 0), then scaled by min(0.5, 1) = 0.5 about the
        // center, so it spans 1000×500 centered.
        if (viewSize[0] / modifiedWidth1 > viewSize[1] / modifiedHeight1) {
            scaleModified = viewSize[1] / modifiedHeight1;
        } else {
            scaleModified = viewSize[0] / modifiedWidth1;
        }
        mGlobalScaleTransMatrix.postScale(scaleModified, scaleModified, viewCenterPoint[0], viewCenterPoint[1]);

        mGlobalScaleTransMatrix.getValues(mGlobalScaleTransValues);
        allScale = mGlobalScaleTransValues[0];
    }

    public void addLabelStart(String name) {
        // Ignored while a plan is loading.
        if (mIsOperationPictureIniting) {
            KLog.e("initing!");
            return;
        }
        Disposable disposable = Observable.create(e -> {
            mIsLabelIniting = true;
            mSelectedLabelData = new LabelData();
            mSelectedLabelData.labelName = name;
            mSelectedLabelData.scaleTransMatrix.reset();

            mSelectedLabelData.bitmap = Bitmap.createBitmap(arrowBitmap);
            mSelectedLabelData.textPaint.setStyle(Paint.Style.FILL);
            mSelectedLabelData.textPaint.setStrokeWidth(1);
            mSelectedLabelData.textPaint.setAntiAlias(true);
            mSelectedLabelData.textPaint.setColor(Color.RED);
            mSelectedLabelData.textPaint.setTextSize(33);

            //将视图中央坐标映射到mGlobalScaleTransMatrix内部坐标系
            mGlobalScaleTransMatrix.invert(mGlobalScaleTransInverseMatrix);
            float[] pos = new float[2];
            pos[0] = viewCenterPoint[0];
            pos[1] = viewCenterPoint[1];
            KLog.e("pos:" + pos[0] + "," + pos[1]);

            //为了坐标一致，此处为了将图片中心点移动到pos位置，需要减去半个图片大小
            pos[0] -= (float) (arrowBitmap.getWidth() / 2);
            pos[1] -= (float) (arrowBitmap.getHeight() / 2);
            mGlobalScaleTransInverseMatrix.mapPoints(pos);
            KLog.e("new pos:" + pos[0] + "," + pos[1]);

            mSelectedLabelData.scaleTransMatrix.postTranslate(pos[0], pos[1]);
            // Added before select-point mode starts, so it is drawn at once; operationCancel
            // removes it again.
            mLabelDataList.add(mSelectedLabelData);
            e.onNext(1);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    mIsLabelIniting = false;
                    // Select-point mode is entered only after the marker is built; on error the
                    // view stays in normal mode.
                    mIsSelectPointMode = true;

                    invalidate();
                }, throwable -> {
                    mIsLabelIniting = false;
                    KLog.e("PlanOperationView", throwable);
                    throwable.printStackTrace();
                });
        mCompositeDisposable.add(disposable);
    }

    public boolean operationConfirm() {
        // Returns false only while a new marker is still being built; otherwise true, even when
        // nothing was in progress.
        if (mIsLabelIniting) return false;
        if (mSelectedLabelData != null && mIsSelectPointMode) {
            if (mLabelChangedListener != null) {
                if (!mIsChangingPosition) {
                    tempLabel.setImageName(mSelectedLabelData.labelName);
                    tempLabel.setDescription(mSelectedLabelData.description);
                    tempLabel.setCoordX(mSelectedLabelData.posInPicX);
                    tempLabel.setCoordY(mSelectedLabelData.posInPicY);

                    // Long.MAX_VALUE means the add failed: the marker then stays in the list
                    // without an id, so it cannot be checked, deleted or moved by id.
                    long id = mLabelChangedListener.onLabelAdded(tempLabel);
                    if (id != Long.MAX_VALUE) {
                        mCheckedLabelId = mSelectedLabelData.labelId = id;
                        mLabelClickedListener.onCheckedChanged(mCheckedLabelId);
                    }
                } else {
                    // Only the id and coordinates are refreshed on the shared tempLabel for a
                    // move.
                    tempLabel.setId(mSelectedLabelData.labelId);
                    tempLabel.setCoordX(mSelectedLabelData.posInPicX);
                    tempLabel.setCoordY(mSelectedLabelData.posInPicY);
                    mLabelChangedListener.onLabelDataChanged(tempLabel);
                }
            }
            mIsChangingPosition = false;
            mIsSelectPointMode = false;
            // After the reset the marker is placed from posInPicX/Y through onDraw's normal
            // branch.
            mSelectedLabelData.scaleTransMatrix.reset();
            mSelectedLabelData = null;
            invalidate();
        }
        return true;
    }

    public void operationCancel() {
        if (mSelectedLabelData != null && mIsSelectPointMode) {
            // A new marker is dropped; a moved one returns to its cached position with its matrix
            // reset, so it draws where it was.
            if (!mIsChangingPosition) {//准备新增label
                mLabelDataList.remove(mSelectedLabelData);
            } else {//准备更新labelData位置
                mSelectedLabelData.posInPicX = cachePosBeforeChanged[0];
                mSelectedLabelData.posInPicY = cachePosBeforeChanged[1];
                mSelectedLabelData.scaleTransMatrix.reset();
                mIsChangingPosition = false;
            }

            mIsSelectPointMode = false;
            mSelectedLabelData = null;
            invalidate();
        }
    }

    public boolean deleteLabel(long id) {
        // Refused in select-point mode; otherwise returns true whether or not the id was found.
        if (mIsSelectPointMode) {
            KLog.e("operation deny in selected point mode");
            return false;
        }

        LabelData tempLabelData = null;
        for (LabelData labelData : mLabelDataList) {
            if (labelData.labelId != null && labelData.labelId == id) {
                tempLabelData = labelData;
                break;
            }
        }
        if (tempLabelData != null) {
            mLabelDataList.remove(tempLabelData);
            invalidate();

            // Clearing the checked label reports -1 to the listener.
            if (tempLabelData.labelId == mCheckedLabelId) {
                mCheckedLabelId = -1;
                mLabelClickedListener.onCheckedChanged(mCheckedLabelId);
            }
        }

        return true;
    }

    public boolean changeLabelPositionStart(long id) {
        if (mIsSelectPointMode) {
            KLog.e("operation deny in selected point mode");
            return false;
        }

        for (LabelData labelData : mLabelDataList) {
            if (labelData.labelId != null && labelData.labelId == id) {
                mIsSelectPointMode = true;
                mIsChangingPosition = true;

                mSelectedLabelData = labelData;
                cachePosBeforeChanged[0] = labelData.posInPicX;
                cachePosBeforeChanged[1] = labelData.posInPicY;

                //binding图片中心点移动到视图坐标系矩阵平移参数位置
                mSelectedLabelData.scaleTransMatrix.postTranslate(labelData.posInPicX - arrowPeakPoint[0] / allScale,
                        labelData.posInPicY - arrowPeakPoint[1] / allScale);
                invalidate();
                return true;
            }
        }
        return false;
    }

    public void setIsInSample(boolean isInSample) {
        // Read when a plan is imported and on every draw, so changing it after import changes the
        // draw scale but not the bitmap already decoded.
        mIsInSample = isInSample;
    }

    public boolean getIsSelectPointMode() {
        return mIsSelectPointMode;
    }

    public long getCheckedLabelId() {
        return mCheckedLabelId;
    }

    public void setCheckedLabelId(long id) {
        // Sets the highlight without notifying the listener or redrawing.
        mCheckedLabelId = id;
    }

    public void bindImgToLabel(long labelId, String imgName) {
        // Sets the first matching marker's labelName, which turns it from gray to blue on the next
        // draw.
        Disposable disposable = Observable.create(e -> {
            for (LabelData labelData : mLabelDataList) {
                if (labelData.labelId != null && labelId == labelData.labelId) {
                    labelData.labelName = imgName;
                    break;
                }
            }
            e.onNext(1);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    invalidate();
                }, throwable -> {
                    KLog.e(throwable);
                    throwable.printStackTrace();
                });
        mCompositeDisposable.add(disposable);
    }

    public void unbindImgToLabel(long labelId) {
        // Clears labelName, so the marker draws gray again.
        Disposable disposable = Observable.create(e -> {
            for (LabelData labelData : mLabelDataList) {
                if (labelData.labelId != null && labelId == labelData.labelId) {
                    labelData.labelName = null;
                    break;
                }
            }
            e.onNext(1);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    invalidate();
                }, throwable -> {
                    KLog.e(throwable);
                    throwable.printStackTrace();
                });
        mCompositeDisposable.add(disposable);
    }


    public void recycle() {
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            // Disposing stops pending loads from delivering to this view. Later additions are
            // disposed at once.
            mCompositeDisposable.dispose();
        }
    }

    /**
     * The loaded plan; its matrix is rebuilt every frame, and its path and region outline the
     * original image size.
     */
    private class PictureData {
        Long projectUid;
        String imageName;

        Bitmap bitmap;
        float originWidth;
        float originHeight;

        Matrix scaleTransMatrix = new Matrix();
        Path path = new Path();
        Region region = new Region();
    }

    /**
     * A marker: labelId is null until a new label is confirmed with an id, posInPicX/Y is the tip
     * in picture units, the matrix departs from identity only while the marker is placed or moved,
     * and the region is the hit rectangle rebuilt on every draw.
     */
    private class LabelData {
        Long labelId;
        String labelName;
        String description;
        float posInPicX;
        float posInPicY;

        Bitmap bitmap;
        Matrix scaleTransMatrix = new Matrix();

        Path path = new Path();
        Region region = new Region();

        Paint textPaint = new Paint();
    }

    /**
     * 点击事件处理Handler
     */
    class ClickEventHandler extends Handler {
        /**
         * Distinct message codes, so removeMessages can cancel one kind of pending event without
         * touching the others.
         */
        static final int EVENT_TAB = 5000;
        static final int EVENT_DOUBLE_TAB = 5001;
        static final int EVENT_TREBLE_TAB = 5002;
        static final int EVENT_LONG_PRESS = 5003;
        static final int EVENT_CHECKED_CHANGED = 5004;

        @Override
        public void handleMessage(Message msg) {
            // Without a listener every event, including the log lines, is dropped.
            if (mLabelClickedListener == null) return;
            LabelData labelData = (LabelData) msg.obj;
            switch (msg.what) {
                // Single, double and treble taps are only logged.
                case ClickEventHandler.EVENT_TAB:
                    KLog.e("label:" + labelData.labelName + ",single tab");
                    break;
                case ClickEventHandler.EVENT_DOUBLE_TAB:
                    KLog.e("label:" + labelData.labelName + ",double tab");
                    break;
                case ClickEventHandler.EVENT_TREBLE_TAB:
                    KLog.e("label:" + labelData.labelName + ",treble tab");
                    break;
                case ClickEventHandler.EVENT_LONG_PRESS:
                    KLog.e("label:" + labelData.labelName + ",long press");
                    PlanOperationView.this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    // Haptic feedback happens for every long press, but only markers with an id
                    // reach the listener.
                    if (labelData.labelId != null) mLabelClickedListener.onLongPress(labelData.labelId);
                    break;
                case ClickEventHandler.EVENT_CHECKED_CHANGED:
                    KLog.e("label:" + labelData.labelName + ",EVENT_CHECKED_CHANGED");
                    // Sent only for markers with a non-null id, since onTouchEvent checks the id
                    // before queuing it.
                    mLabelClickedListener.onCheckedChanged(labelData.labelId);
                    break;
            }
        }
    }
}
