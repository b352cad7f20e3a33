/*
 * A zoomable picture viewer that places marker images ("labels") at positions stored as
 * percentages of the picture's original width and height. One-finger drags and pinches from
 * NewSiteGestureDetector arrive in onDrag/onScale and update a global matrix, which onDraw
 * concatenates onto the canvas so the picture, the labels and their hit regions all live in
 * picture coordinates. inputOperationPicture loads the bitmap and the existing labels on the io
 * scheduler, swaps them in on the main thread and fits the picture to the view. addLabelStart or
 * changeLabelPositionStart enter select-point mode, where one finger moves the selected label
 * instead of panning; operationConfirm reports the result to OnLabelChangedListener and
 * operationCancel reverts it. Outside that mode, touches on labels become delayed
 * ClickEventHandler messages that are classified as tap, double, triple or long press before
 * OnLabelClickedListener is called.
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

import com.lorrabex.scan.custom.NewSiteGestureDetector;
import com.lorrabex.scan.custom.OnGestureListener;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.utils.Util;
import com.jess.arms.utils.ImageDispose;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 图片操作视图
 * <p>
 */
public class PictureOperationView extends View implements OnGestureListener {

    private static final String TAG = "PictureOperationView";

    /**
     * Vertical offset, in arrow bitmap pixels, of the point where the selected label's name is
     * drawn; 0 puts the text baseline on the arrow's top edge.
     */
    private static final int TEXT_HEIGHT = 0;
    /**
     * Side length in pixels that label bitmaps are resized to after decoding from assets.
     */
    private static final int LABEL_SIZE = 200;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private Context mContext;
    /**
     * 缓存的图片map，key为文件路径或标签样式
     */
    private Map<String, Bitmap> mBitmapCachedMap = new HashMap<>();
    /**
     * 标识输入图片是否为缩略图
     */
    private boolean mIsInSample = true;
    /**
     * 标记操作图片正在初始化中
     */
    private boolean mIsOperationPictureIniting = false;
    /**
     * 标记是否正在添加标签
     */
    private boolean mIsLabelIniting = false;
    /**
     * 存放labelStyle->assets图片路径的映射
     */
    private Map<String, String> mLabelImagesMap;
    /**
     * 标签监听，用于监听标签变动事件
     */
    private OnLabelChangedListener mLabelChangedListener;
    /**
     * 标签点击监听
     */
    private OnLabelClickedListener mLabelClickedListener;
    /**
     * 手势检测工具
     */
    private NewSiteGestureDetector mScaleDragDetector;
    /**
     * 图标view点击事件处理句柄
     */
    private Handler mClickEventHandler;
    /**
     * 全局scale trans矩阵
     */
    private Matrix mGlobalScaleTransMatrix = new Matrix();
    /**
     * 长按延时
     */
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    /**
     * 单击延时
     */
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    /**
     * 双击延时
     */
    private static final int DOUBLE_TAB_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * 三击延时
     */
    private static final int TREBLE_TAB_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * 全局scale trans矩阵的9个feature
     */
    private float[] mGlobalScaleTransValues = new float[9];
    /**
     * mGlobalScaleTransMatrix's inverse matrix
     */
    private Matrix mGlobalScaleTransInverseMatrix = new Matrix();
    /**
     * 操作图片数据
     */
    private PictureData mPictureData;
    /**
     * Horizontal scale of mGlobalScaleTransMatrix, i.e. screen pixels per picture unit; it is 0
     * until the first fit or gesture, and onDraw and onDrag divide by it.
     */
    private float allScale;//all scale
    /**
     * 临时用矩阵
     */
    private Matrix tempMatrix = new Matrix();
    /**
     * 临时用画笔
     */
    private Paint tempPaint = new Paint();
    /**
     * 临时用坐标
     */
    private float[] tempPoint = new float[2];
    /**
     * 临时用区域
     */
    private RectF tempRectF = new RectF();
    /**
     * 临时用标签
     */
    private Label tempLabel = new Label();
    /**
     * Filled by the runnable posted in init; both arrays stay zero until that runnable has run
     * after layout.
     */
    private int[] viewSize = new int[2];
    private float[] viewCenterPoint = new float[2];
    /**
     * 标签图标
     */
    private Bitmap arrowBitmap;
    /**
     * 标签图标尖点坐标
     */
    private float[] arrowPeakPoint = new float[2];
    /**
     * 标记当前是否两指触摸
     */
    private boolean twoFinger = false;
    /**
     * 移动图标位置前，图标位置在图片中的x y值缓存
     */
    private float[] cachePosBeforeChanged = new float[2];
    /**
     * 当前是否是选点模式，若是，则单指拖动标签，不处理标签点击操作
     */
    private boolean mIsSelectPointMode = false;
    /**
     * 正在选中的标签信息
     */
    private LabelData mSelectedLabelData;
    /**
     * 判断当前点击标记功能是否只是为了获取坐标
     */
    private boolean mIsJustForGetPosition = false;
    /**
     * 判断当前是否是移动标记位置的模式
     */
    private boolean mIsChangingPosition = false;
    /**
     * 标签数据集
     */
    private List<LabelData> mLabelDataList = new ArrayList<>();

    /**
     * EVENT_TAB的输入MotionEvent
     */
    private MotionEvent processingDownEvent;

    /**
     * Uptime in milliseconds of the last tap release on a label and of the last double tap, used
     * to tell double and triple taps apart; 0 means none is pending.
     */
    private long firstTabTime = 0, firstDoubleTabTime = 0;

    /**
     * Each constructor keeps the context for asset access and calls init.
     */
    public PictureOperationView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public PictureOperationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public PictureOperationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * setWillNotDraw(false) makes the framework call onDraw; the posted runnable runs after
     * layout, so getWidth and getHeight are known by then, and it is the only writer of viewSize
     * and viewCenterPoint.
     */
    private void init() {
        setFocusable(true);
        setWillNotDraw(false);
        post(new Runnable() {
            @Override
            public void run() {
                viewSize[0] = getWidth();
                viewSize[1] = getHeight();
                viewCenterPoint[0] = viewSize[0] / 2;
                viewCenterPoint[1] = viewSize[1] / 2;
            }
        });
        // The detector calls back into onDrag, onFling and onScale of this view.
        mScaleDragDetector = new NewSiteGestureDetector(mContext, this);
        mClickEventHandler = new ClickEventHandler();
        // The arrow must be loaded here because onDraw, addLabelStart and changeLabelPositionStart
        // read arrowBitmap and arrowPeakPoint.
        initArrowView(mContext);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Dividing by allScale converts screen pixels into picture units, because the label matrix is
     * applied inside the canvas that already has the global matrix; at allScale 2 a 10 px drag
     * moves the label 5 units.
     */
    @Override
    public void onDrag(float dx, float dy) {
        if (mIsSelectPointMode && !twoFinger) {
            mSelectedLabelData.scaleTransMatrix.postTranslate(dx / allScale, dy / allScale);
        } else {
            // Panning path; in two-finger select-point mode the label gets the opposite move in
            // picture units, so it stays still on screen while the picture slides under it.
            mGlobalScaleTransMatrix.postTranslate(dx, dy);
            mGlobalScaleTransMatrix.getValues(mGlobalScaleTransValues);
            // Index 0 of the value array is the x scale, which equals the zoom because only
            // translations and uniform scales are applied.
            allScale = mGlobalScaleTransValues[0];
            if (mIsSelectPointMode) {
                mSelectedLabelData.scaleTransMatrix.postTranslate(-dx / allScale, -dy / allScale);
            }
        }
    }

    /**
     * Flings are ignored, so panning stops as soon as the finger lifts.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // In select-point mode zoom is applied only while two fingers are down, so a single finger
        // drags the label without zooming.
        if (!mIsSelectPointMode || twoFinger) {
            mGlobalScaleTransMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            mGlobalScaleTransMatrix.getValues(mGlobalScaleTransValues);
            allScale = mGlobalScaleTransValues[0];
        }
    }

    /**
     * Outside select-point mode, touches drive panning and label clicks; inside it, the finger
     * count is tracked before the detector runs, so onDrag and onScale see the current twoFinger
     * value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsSelectPointMode) {
            mScaleDragDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    tempPoint[0] = event.getX();
                    tempPoint[1] = event.getY();
                    // The inverse global matrix maps the touch from screen pixels into picture
                    // units, the space in which onDraw computed each label's region.
                    mGlobalScaleTransMatrix.invert(mGlobalScaleTransInverseMatrix);
                    mGlobalScaleTransInverseMatrix.mapPoints(tempPoint);
                    for (LabelData labelData : mLabelDataList) {
                        // Regions are rebuilt in onDraw, so hit tests use the layout of the last
                        // frame; the first label in list order that contains the point wins.
                        if (labelData.region.contains((int) tempPoint[0], (int) tempPoint[1])) {
                            //点击在标签上，根据连击情况发送消息至消息句柄
                            processingDownEvent = event;
                            // Third down within TREBLE_TAB_TIMEOUT of a double tap: the pending
                            // double message is removed and a triple is sent at once, so the two
                            // never both fire.
                            if (event.getDownTime() - firstDoubleTabTime < TREBLE_TAB_TIMEOUT) {
                                mClickEventHandler.removeMessages(ClickEventHandler.EVENT_DOUBLE_TAB);
                                Message treble = Message.obtain();
                                treble.what = ClickEventHandler.EVENT_TREBLE_TAB;
                                treble.obj = labelData;
                                mClickEventHandler.sendMessage(treble);
                                firstDoubleTabTime = 0;
                                processingDownEvent = null;
                            } else if (event.getDownTime() - firstTabTime < DOUBLE_TAB_TIMEOUT) {
                                //双击行为发生，将之前定时器移除
                                mClickEventHandler.removeMessages(ClickEventHandler.EVENT_TAB);
                                Message doubleTab = Message.obtain();
                                doubleTab.what = ClickEventHandler.EVENT_DOUBLE_TAB;
                                doubleTab.obj = labelData;
                                //延迟三击判定时间发送消息
                                mClickEventHandler.sendMessageAtTime(doubleTab, event.getDownTime() + TREBLE_TAB_TIMEOUT);
                                firstDoubleTabTime = event.getDownTime();
                                processingDownEvent = null;
                            } else {
                                // First down: a long press is scheduled at down time plus tap and
                                // long-press timeouts; the ACTION_UP branch removes it if the
                                // finger lifts earlier.
                                Message longPress = Message.obtain();
                                longPress.what = ClickEventHandler.EVENT_LONG_PRESS;
                                longPress.obj = labelData;
                                mClickEventHandler.sendMessageAtTime(longPress, event.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
                                firstDoubleTabTime = 0;
                            }
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Cleared before the checks, so only a tap recorded by this release can pair
                    // with the next down.
                    firstTabTime = 0;
                    // processingDownEvent stays non-null only after the first-down branch, so
                    // releases after double or triple taps, or off any label, end here.
                    if (processingDownEvent == null) {
                        break;
                    }
                    long holdTime = event.getEventTime() - event.getDownTime();
                    // A release before the long-press time cancels it; only holds longer than
                    // TAP_TIMEOUT and shorter than TAP_TIMEOUT plus LONGPRESS_TIMEOUT schedule a
                    // single tap.
                    if (holdTime < TAP_TIMEOUT + LONGPRESS_TIMEOUT) {
                        mClickEventHandler.removeMessages(ClickEventHandler.EVENT_LONG_PRESS);
                        if (holdTime > TAP_TIMEOUT) {
                            //只是单击行为，由于不能预判后续动作(非三击或双击)，故可发出单击消息。
                            tempPoint[0] = event.getX();
                            tempPoint[1] = event.getY();
                            mGlobalScaleTransMatrix.invert(mGlobalScaleTransInverseMatrix);
                            mGlobalScaleTransInverseMatrix.mapPoints(tempPoint);
                            for (LabelData labelData : mLabelDataList) {
                                if (labelData.region.contains((int) tempPoint[0], (int) tempPoint[1])) {
                                    //点击在标签上，发送单击消息至消息句柄
                                    Message tab = Message.obtain();
                                    tab.what = ClickEventHandler.EVENT_TAB;
                                    tab.obj = labelData;
                                    // The tap is delayed by DOUBLE_TAB_TIMEOUT so that a second
                                    // down in that window can replace it with a double tap.
                                    mClickEventHandler.sendMessageAtTime(tab, event.getEventTime() + DOUBLE_TAB_TIMEOUT);
                                    firstTabTime = event.getEventTime();
                                    break;
                                }
                            }
                        }
                    }
                    processingDownEvent = null;
                    break;
            }
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // twoFinger is not cleared on ACTION_POINTER_UP, so it stays true until the
                    // last finger lifts.
                    twoFinger = true;
                    break;
                case MotionEvent.ACTION_UP:
                    twoFinger = false;
                    break;
            }
            mScaleDragDetector.onTouchEvent(event);
        }

        // Each event redraws; returning true keeps the rest of the gesture coming to this view.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        //映射主变换矩阵到画布
        canvas.concat(mGlobalScaleTransMatrix);
        if (mPictureData != null && mPictureData.bitmap != null) {
            //画入操作图片
            mPictureData.scaleTransMatrix.reset();
            if (mIsInSample) {
                mPictureData.scaleTransMatrix.preScale(4, 4);
            }
            canvas.drawBitmap(mPictureData.bitmap, mPictureData.scaleTransMatrix, null);
        }
        for (LabelData labelData : mLabelDataList) {
            Bitmap drawBitmap = labelData.bitmap;
            // The selected label is drawn as the arrow, and its own bitmap is used only for its
            // hit box.
            if (labelData == mSelectedLabelData) {
                drawBitmap = arrowBitmap;
            }
            if (drawBitmap == null) {
                continue;
            }
            tempMatrix.set(labelData.scaleTransMatrix);
            // Pre-scaling by 1/allScale cancels the zoom so labels keep a constant size on screen;
            // at allScale 0.5 a 200 px label spans 400 picture units, which is 200 screen pixels.
            final float standardRatio = 1 / allScale;
            tempMatrix.preScale(standardRatio, standardRatio);
            //根据自身信息，初始化标签矩阵的变换参数
            if (labelData != mSelectedLabelData) {
                // Unselected labels are centred on their stored position; their scaleTransMatrix
                // is identity once confirm or cancel has reset it.
                tempMatrix.postTranslate(
                        labelData.posInPicX - labelData.bitmap.getWidth() / 2f * standardRatio,
                        labelData.posInPicY - labelData.bitmap.getHeight() / 2f * standardRatio);
            } else {
                //设置新标签的位置
                tempPoint[0] = arrowPeakPoint[0];
                tempPoint[1] = arrowPeakPoint[1];
                tempMatrix.mapPoints(tempPoint);
                labelData.posInPicX = tempPoint[0];
                labelData.posInPicY = tempPoint[1];
            }
            //画入标签图片
            canvas.drawBitmap(drawBitmap, tempMatrix, null);
            //标签
            labelData.path.reset();
            //用path和region求取到标签触控区域
            labelData.path.moveTo(
                    labelData.posInPicX - labelData.bitmap.getWidth() / 2f * standardRatio,
                    labelData.posInPicY - labelData.bitmap.getHeight() / 2f * standardRatio);
            labelData.path.lineTo(
                    labelData.posInPicX + labelData.bitmap.getWidth() / 2f * standardRatio,
                    labelData.posInPicY - labelData.bitmap.getHeight() / 2f * standardRatio);
            labelData.path.lineTo(
                    labelData.posInPicX + labelData.bitmap.getWidth() / 2f * standardRatio,
                    labelData.posInPicY + labelData.bitmap.getHeight() / 2f * standardRatio);
            labelData.path.lineTo(
                    labelData.posInPicX - labelData.bitmap.getWidth() / 2f * standardRatio,
                    labelData.posInPicY + labelData.bitmap.getHeight() / 2f * standardRatio);
            labelData.path.close();
            labelData.path.computeBounds(tempRectF, true);
            labelData.region.set((int) tempRectF.left, (int) tempRectF.top, (int) tempRectF.right, (int) tempRectF.bottom);
            //绘制名称
            if (mIsJustForGetPosition && labelData == mSelectedLabelData && labelData.labelName != null) {
                tempPaint.set(labelData.textPaint);
                tempPaint.setTextSize(labelData.textPaint.getTextSize() * standardRatio);
                float width = tempPaint.measureText(labelData.labelName);
                tempPoint[0] = arrowPeakPoint[0];
                tempPoint[1] = TEXT_HEIGHT;
                tempMatrix.mapPoints(tempPoint);
                canvas.drawText(labelData.labelName, tempPoint[0] - width / 2, tempPoint[1] + standardRatio * TEXT_HEIGHT, tempPaint);
            }
        }
    }

    /**
     * 标签视图基本信息
     */
    private class LabelData {

        Long labelId;
        Matrix scaleTransMatrix = new Matrix();
        Bitmap bitmap;
        String labelName;
        /**
         * 标签在图片中的x坐标
         */
        float posInPicX;
        /**
         * 标签在图片中的y坐标
         */
        float posInPicY;
        /**
         * 标签视图路径
         * */
        Path path = new Path();
        /**
         * 标签视图操作区域
         * */
        Region region = new Region();
        /**
         * 标签样式
         */
        String labelStyle;
        /**
         * 标签相关备注
         */
        String description;

        Paint textPaint = new Paint();
    }

    /**
     * 操作图片数据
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
     * The arrow asset is resized to 96 x 96; its peak is at the horizontal centre and 8 px above
     * the bottom, the tip that marks the chosen position. If opening the asset fails, arrowBitmap
     * stays null.
     */
    private void initArrowView(Context context) {
        try (InputStream arrowIn = context.getAssets().open("add_location_img.png")) {
            arrowBitmap = BitmapFactory.decodeStream(arrowIn);
            arrowBitmap = ImageDispose.changeBitmapSize(arrowBitmap, 96, 96);
            arrowPeakPoint[0] = arrowBitmap.getWidth() / 2;
            arrowPeakPoint[1] = arrowBitmap.getHeight() - 8;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setLabelChangedListener(OnLabelChangedListener listener) {
        mLabelChangedListener = listener;
    }

    public void setLabelClickedListener(OnLabelClickedListener listener) {
        mLabelClickedListener = listener;
    }

    /**
     * 初始化标签图片
     *
     * @param labelImagesMap 标签样式与标签图片asset路径名映射map
     */
    public void initLabelImagesMap(Map<String, String> labelImagesMap) {
        mLabelImagesMap = labelImagesMap;
    }

    /**
     * 输入操作图片及其标签
     *
     * @param imageRow    操作图片信息
     * @param labelsInPic 该图片已有标签
     */
    public void inputOperationPicture(final ImageRow imageRow, final List<Label> labelsInPic) {
        // A null image or path clears the picture and all labels at once, with no background work.
        if (imageRow == null || imageRow.getFilePath() == null) {
            mPictureData = null;
            mLabelDataList.clear();
            invalidate();
            return;
        }
        // Runs on the io scheduler. mIsOperationPictureIniting stays true from this call until the
        // result or error reaches the main thread. addLabelStart refuses to run in that time.
        mIsOperationPictureIniting = true;
        // Results go into new objects and a new list, so onDraw keeps using the old data until the
        // main-thread callback swaps both in together.
        final PictureData pictureData = new PictureData();
        final List<LabelData> labelDataList = new ArrayList<>();
        Disposable disposable = Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            String path = imageRow.getFilePath();
            pictureData.projectUid = imageRow.getProjectUid();
            pictureData.imageName = imageRow.getSaveFileName();
            // One cache holds both pictures, keyed by file path, and label bitmaps, keyed by label
            // style; a cached picture is reused whatever mIsInSample is now.
            pictureData.bitmap = mBitmapCachedMap.get(path);
            if (pictureData.bitmap == null) {
                if (mIsInSample) {
                    pictureData.bitmap = ImageDispose.getDiskBitmap(path);
                } else {
                    pictureData.bitmap = ImageDispose.getDiskBitmapNoInSample(path);
                }
                mBitmapCachedMap.put(path, pictureData.bitmap);
                KLog.e(TAG, "subscribe:getDiskPictureBitmap " + path);
            }
            //初始化图片尺寸及其区域
            int[] size = Util.getImageWidthHeight(path);
            pictureData.originWidth = size[0];
            pictureData.originHeight = size[1];
            pictureData.path.reset();
            pictureData.path.moveTo(0, 0);
            pictureData.path.lineTo(pictureData.originWidth, 0);
            pictureData.path.lineTo(pictureData.originWidth, pictureData.originHeight);
            pictureData.path.lineTo(0, pictureData.originHeight);
            pictureData.path.close();
            RectF rectF = new RectF();
            pictureData.path.computeBounds(rectF, true);
            pictureData.region.setPath(pictureData.path,
                    new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            //在此初始化图标信息
            if (mLabelImagesMap != null && labelsInPic != null) {
                for (Label label : labelsInPic) {
                    LabelData addedLabel = new LabelData();
                    addedLabel.labelId = label.getId();
                    addedLabel.labelName = label.getLabelStyle();
                    addedLabel.labelStyle = label.getLabelStyle();
                    addedLabel.description = label.getDescription();
                    // The stored percentages are parsed back into picture units; "25.0" on a width
                    // of 4000 gives x = 1000.
                    addedLabel.posInPicX = Float.valueOf(label.getWidthPercent()) / 100 * pictureData.originWidth;
                    addedLabel.posInPicY = Float.valueOf(label.getHeightPercent()) / 100 * pictureData.originHeight;
                    addedLabel.bitmap = mBitmapCachedMap.get(label.getLabelStyle());
                    if (addedLabel.bitmap == null) {
                        String labelPath = mLabelImagesMap.get(label.getLabelStyle());
                        if (labelPath == null) {
                            // A style that is neither cached nor mapped to an asset is skipped, so
                            // that label is not shown.
                            continue;
                        }
                        // An IOException here leaves the create lambda and reaches the error
                        // callback below, so nothing from this load is shown.
                        try (InputStream labelIn = mContext.getAssets().open(labelPath)) {
                            addedLabel.bitmap = BitmapFactory.decodeStream(labelIn);
                        }
                        addedLabel.bitmap = ImageDispose.changeBitmapSize(addedLabel.bitmap, LABEL_SIZE, LABEL_SIZE);
                        mBitmapCachedMap.put(label.getLabelStyle(), addedLabel.bitmap);
                        KLog.e(TAG, "subscribe:getDiskLabelBitmap " + labelPath);
                    }
                    addedLabel.textPaint.setStyle(Paint.Style.FILL);
                    addedLabel.textPaint.setStrokeWidth(1);
                    addedLabel.textPaint.setAntiAlias(true);
                    addedLabel.textPaint.setColor(Color.BLUE);
                    addedLabel.textPaint.setTextSize(33);
                    labelDataList.add(addedLabel);
                }
            }
            emitter.onNext(1);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unused -> {
                    // Runs on the main thread: it clears the loading flag, swaps in the data, and
                    // refits the view, discarding any earlier pan or zoom.
                    mIsOperationPictureIniting = false;
                    mPictureData = pictureData;
                    mLabelDataList = labelDataList;
                    initScaleAndPosition();
                    KLog.e("dev test add bitmap success");
                    postInvalidate();
                }, e -> {
                    mIsOperationPictureIniting = false;
                    Log.e(TAG, "accept: " + e);
                    e.printStackTrace();
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 输入图片后初始化位置和缩放值
     */
    private void initScaleAndPosition() {
        mGlobalScaleTransMatrix.reset();
        mPictureData.scaleTransMatrix.reset();
        //移动到适当的位置
        float max = Integer.MIN_VALUE;
        float min = Integer.MAX_VALUE;
        RectF pictureSize = new RectF();
        mPictureData.path.computeBounds(pictureSize, true);
        float rightMax = (pictureSize.right > max) ? pictureSize.right : max;
        float topMin = (pictureSize.top < min) ? pictureSize.top : min;
        float leftMin = (pictureSize.left < min) ? pictureSize.left : min;
        float bottomMax = (pictureSize.bottom > max) ? pictureSize.bottom : max;
        //top+bottom相加求中点,则得中心点的几何y坐标(这里的top和bottom是指视图位于屏幕中的y值，top<btm)。下方类似
        float imageCenterDimY = (topMin + bottomMax) / 2;
        //left+right相加求中点,则得中心点的几何x坐标
        float imageCenterDimX = (leftMin + rightMax) / 2;
        float dstDimX = -imageCenterDimX + viewCenterPoint[0];
        float dstDimY = -imageCenterDimY + viewCenterPoint[1];
        mGlobalScaleTransMatrix.postTranslate(dstDimX, dstDimY);
        //适当放大缩小
        float factor;
        float imageWidth = Math.abs(rightMax - leftMin);
        float imageHeight = Math.abs(bottomMax - topMin);
        // Comparing the width and height ratios picks the tighter one, so the picture is
        // letterboxed instead of cropped.
        if (viewSize[0] / imageWidth > viewSize[1] / imageHeight) {
            factor = viewSize[1] / imageHeight;
        } else {
            factor = viewSize[0] / imageWidth;
        }
        mGlobalScaleTransMatrix.postScale(factor, factor, viewCenterPoint[0], viewCenterPoint[1]);
        mGlobalScaleTransMatrix.getValues(mGlobalScaleTransValues);
        allScale = mGlobalScaleTransValues[0];
    }

    /**
     * 开始添加标签，标签跟随手指拖动
     *
     * @param labelStyle 标签样式
     */
    public void addLabelStart(String labelStyle, boolean justForGetPosition) {
        // Needs a loaded picture, since the new label's position is mapped through the fitted
        // global matrix, and refuses to run while a load is in progress.
        if (mPictureData == null || mIsOperationPictureIniting) {
            KLog.e("Base map cannot be null!");
            return;
        }
        mIsJustForGetPosition = justForGetPosition;
        Disposable disposable = Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            mIsLabelIniting = true;
            mSelectedLabelData = new LabelData();
            mSelectedLabelData.scaleTransMatrix.reset();
            if (justForGetPosition) {
                // In get-position mode the label shows a copy of the arrow and gets no labelStyle,
                // so it is only ever a temporary pointer.
                mSelectedLabelData.bitmap = Bitmap.createBitmap(arrowBitmap);
            } else {
                String assetPath = mLabelImagesMap.get(labelStyle);
                mSelectedLabelData.bitmap = mBitmapCachedMap.get(labelStyle);
                if (mSelectedLabelData.bitmap == null) {
                    try (InputStream labelIn = mContext.getAssets().open(assetPath)) {
                        mSelectedLabelData.bitmap = BitmapFactory.decodeStream(labelIn);
                    }
                    mSelectedLabelData.bitmap = ImageDispose.changeBitmapSize(mSelectedLabelData.bitmap, LABEL_SIZE, LABEL_SIZE);
                    if (mSelectedLabelData.bitmap != null) {
                        KLog.e(TAG, "subscribe:getDiskLabelBitmap " + assetPath);
                    } else {
                        // If the style asset yields no bitmap after resizing, a black-tinted arrow
                        // is used and cached under the style.
                        mSelectedLabelData.bitmap = ImageDispose.tintBitmap(arrowBitmap, Color.BLACK);
                    }
                    mBitmapCachedMap.put(labelStyle, mSelectedLabelData.bitmap);
                }
            }
            mSelectedLabelData.labelName = labelStyle;
            if (!justForGetPosition) {
                mSelectedLabelData.labelStyle = labelStyle;
            }
            mSelectedLabelData.textPaint.setStyle(Paint.Style.FILL);
            mSelectedLabelData.textPaint.setStrokeWidth(1);
            mSelectedLabelData.textPaint.setAntiAlias(true);
            mSelectedLabelData.textPaint.setColor(Color.RED);
            mSelectedLabelData.textPaint.setTextSize(33);
            mGlobalScaleTransMatrix.invert(mGlobalScaleTransInverseMatrix);
            float[] pos = new float[2];
            pos[0] = viewCenterPoint[0];
            pos[1] = viewCenterPoint[1];
            KLog.e("pos:" + pos[0] + "," + pos[1]);
            // The half-arrow offset is subtracted in screen pixels before the inverse mapping;
            // together with onDraw's 1/allScale pre-scale this draws the 96 px arrow centred on
            // the view.
            pos[0] -= arrowBitmap.getWidth() / 2;
            pos[1] -= arrowBitmap.getHeight() / 2;
            mGlobalScaleTransInverseMatrix.mapPoints(pos);
            KLog.e("new pos:" + pos[0] + "," + pos[1]);
            mSelectedLabelData.scaleTransMatrix.postTranslate(pos[0], pos[1]);
            emitter.onNext(1);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unused -> {
                    mIsLabelIniting = false;
                    // Only after the label is built is it added to the list and select-point mode
                    // turned on, so one-finger drags start moving it from this point.
                    mLabelDataList.add(mSelectedLabelData);
                    mIsSelectPointMode = true;
                    invalidate();
                }, e -> {
                    mIsLabelIniting = false;
                    KLog.e(TAG, e);
                    e.printStackTrace();
                });
        mCompositeDisposable.add(disposable);
    }

    public boolean getIsJustForGetPosition() {
        return mIsJustForGetPosition;
    }

    /**
     * 确认当前操作标签行为，退出点选位置模式
     */
    public boolean operationConfirm() {
        if (mIsLabelIniting) {
            //正在生成标签的过程，此时无法点击确认按钮
            return false;
        }
        if (mIsJustForGetPosition) {
            mIsJustForGetPosition = false;
            operationCancel();
            return true;
        }

        // Nothing to confirm outside select-point mode, which still counts as success.
        if (mSelectedLabelData == null || !mIsSelectPointMode) {
            return true;
        }
        if (mLabelChangedListener != null) {
            if (!mIsChangingPosition) {
                //创建标签
                tempLabel.setProjectUid(mPictureData.projectUid);
                tempLabel.setImageName(mPictureData.imageName);
                tempLabel.setLabelStyle(mSelectedLabelData.labelStyle);
                tempLabel.setDescription(mSelectedLabelData.description);
                // Positions are saved as percentages of the original size; posInPicX 1000 on
                // originWidth 4000 is stored as "25.0".
                tempLabel.setWidthPercent(divideAndFormatToPercent(mSelectedLabelData.posInPicX, mPictureData.originWidth));
                tempLabel.setHeightPercent(divideAndFormatToPercent(mSelectedLabelData.posInPicY, mPictureData.originHeight));
                long outputValue = mLabelChangedListener.onLabelAdded(tempLabel);
                // When the listener returns Long.MAX_VALUE, labelId stays null, so
                // ClickEventHandler ignores clicks on this label and deleteLabel and
                // changeLabelPositionStart cannot find it.
                if (outputValue != Long.MAX_VALUE) {
                    //赋予返回的标签id值
                    mSelectedLabelData.labelId = outputValue;
                }
            } else {
                //更新标签位置数据
                tempLabel.setId(mSelectedLabelData.labelId);
                tempLabel.setWidthPercent(divideAndFormatToPercent(mSelectedLabelData.posInPicX, mPictureData.originWidth));
                tempLabel.setHeightPercent(divideAndFormatToPercent(mSelectedLabelData.posInPicY, mPictureData.originHeight));
                mLabelChangedListener.onLabelDataChanged(tempLabel);
            }
        }
        //还原标志
        mIsChangingPosition = false;
        mIsSelectPointMode = false;
        // Resetting the matrix returns the label to centre-on-position drawing in onDraw, using
        // the position taken from the arrow tip in the last frame.
        mSelectedLabelData.scaleTransMatrix.reset();
        mSelectedLabelData = null;
        invalidate();
        return true;
    }

    /**
     * 取消当前添加标签行为，退出点选位置模式
     */
    public void operationCancel() {
        if (mSelectedLabelData == null || !mIsSelectPointMode) {
            return;
        }
        if (!mIsChangingPosition) {
            //移除新添加的标签
            mLabelDataList.remove(mSelectedLabelData);
        } else {
            //还原标签之前的信息
            mSelectedLabelData.posInPicX = cachePosBeforeChanged[0];
            mSelectedLabelData.posInPicY = cachePosBeforeChanged[1];
            mSelectedLabelData.scaleTransMatrix.reset();
            mIsChangingPosition = false;
        }
        //还原标志
        mIsSelectPointMode = false;
        mSelectedLabelData = null;
        invalidate();
    }

    /**
     * 删除指定标签
     * <p>
     * ps:此环节若要进行必须处于非标签创建模式下
     *
     * @param labelId 标签id
     */
    public void deleteLabel(long labelId) {
        if (mIsSelectPointMode) {
            KLog.e("operation deny in selected point mode");
            return;
        }
        LabelData labelData = null;
        boolean exist = false;
        for (LabelData temp : mLabelDataList) {
            // labelId is a Long, so the null check must come before the comparison, which unboxes
            // it.
            if (temp.labelId != null && temp.labelId == labelId) {
                exist = true;
                labelData = temp;
                break;
            }
        }
        if (!exist) {
            return;
        }
        if (labelData != null) {
            mLabelDataList.remove(labelData);
            invalidate();
        }
    }

    /**
     * 标签迁移新位置操作
     * <p>
     * ps:该操作必须在非选点模式下实行
     *
     * @param labelId 待移动标签id
     * @return true 表示操作有效，false表示无效
     */
    public boolean changeLabelPositionStart(long labelId) {
        // Refused while another label is selected, so only one label is moved at a time.
        if (mIsSelectPointMode) {
            KLog.e("operation deny in selected point mode");
            return false;
        }
        boolean exist = false;
        for (LabelData temp : mLabelDataList) {
            if (temp.labelId != null && temp.labelId == labelId) {
                exist = true;
                mIsSelectPointMode = true;
                mIsChangingPosition = true;
                mSelectedLabelData = temp;
                cachePosBeforeChanged[0] = temp.posInPicX;
                cachePosBeforeChanged[1] = temp.posInPicY;
                // The translation is chosen so that the arrow tip lands on the old position once
                // onDraw pre-scales by 1/allScale: tip x / allScale + (posInPicX - tip x /
                // allScale) = posInPicX.
                mSelectedLabelData.scaleTransMatrix.postTranslate(
                        temp.posInPicX - arrowPeakPoint[0] / allScale,
                        temp.posInPicY - arrowPeakPoint[1] / allScale);
                invalidate();
                break;
            }
        }
        return exist;
    }

    /**
     * 设置输入图片是否为缩略图
     *
     * @param flag true为缩略图，false为原图
     */
    public void setIsInSample(boolean flag) {
        mIsInSample = flag;
    }

    /**
     * 用于标签添加过程中实时动态设置其标签名称
     *
     * @param labelName 需要设置成的标签名称
     */
    public void setFlagNameInGetPosMode(String labelName) {
        if (mIsJustForGetPosition && mIsSelectPointMode && mSelectedLabelData != null) {
            mSelectedLabelData.labelName = labelName;
            invalidate();
        }
    }

    /**
     * 检查当前view是否处于选点模式
     */
    public boolean getIsSelectPointMode() {
        return mIsSelectPointMode;
    }

    /**
     * 标签点击事件处理句柄
     */
    class ClickEventHandler extends Handler {

        static final int EVENT_TAB = 5000;
        static final int EVENT_DOUBLE_TAB = 5001;
        static final int EVENT_TREBLE_TAB = 5002;
        static final int EVENT_LONG_PRESS = 5003;

        @Override
        public void handleMessage(Message msg) {
            if (mLabelClickedListener == null) {
                return;
            }
            LabelData labelData = (LabelData) msg.obj;
            if (labelData.labelId == null) {
                return;
            }
            switch (msg.what) {
                case EVENT_TAB:
                    // Single taps are only logged; the listener has no tap callback.
                    KLog.e("label:" + labelData.labelName + ",single tab");
                    break;
                case EVENT_DOUBLE_TAB:
                    KLog.e("label:" + labelData.labelName + ",double tab");
                    mLabelClickedListener.onDoubleTab(labelData.labelId);
                    break;
                case EVENT_TREBLE_TAB:
                    KLog.e("label:" + labelData.labelName + ",treble tab");
                    mLabelClickedListener.onTrebleTab(labelData.labelId);
                    break;
                case EVENT_LONG_PRESS:
                    KLog.e("label:" + labelData.labelName + ",long press");
                    // A long press also gives haptic feedback before notifying the listener.
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    mLabelClickedListener.onLongPress(labelData.labelId);
                    break;
            }
        }
    }

    /**
     * 获取当前选中标签的位置，并转换为百分比
     *
     * @return [0]-x的百分比,[1]-y的百分比
     */
    public String[] getSelectedLabelPosInPicAsPct() {
        String[] pctValue = null;
        if (mSelectedLabelData != null) {
            float x = mSelectedLabelData.posInPicX;
            float y = mSelectedLabelData.posInPicY;
            pctValue = new String[2];
            pctValue[0] = divideAndFormatToPercent(x, mPictureData.originWidth);
            pctValue[1] = divideAndFormatToPercent(y, mPictureData.originHeight);
        }
        return pctValue;
    }

    /**
     * 将 被除数/除数 出来的小数格式化为百分比的整数表示，另保留1位小数
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @return 百分比
     */
    private static String divideAndFormatToPercent(float dividend, float divisor) {
        // 1000 of 4000 gives "25.0", with a decimal point in every locale, as the labels are read
        // back with Float.valueOf. A zero divisor gives infinity or NaN instead of throwing.
        return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(dividend * 100 / divisor);
    }

    /**
     * 标签变更接口
     */
    public interface OnLabelChangedListener {

        /**
         * 标签添加监听，创建新标签完毕后由该监听获取到相应的标签
         *
         * @param label 添加的标签
         * @return 生成该标签对应的唯一键长整型，若无效，则返回Long.MAX_VALUE
         */
        long onLabelAdded(Label label);

        /**
         * 标签删除监听
         *
         * @param label 删除的标签
         */
        void onLabelDeleted(Label label);

        /**
         * 标签数据修改监听
         *
         * @param label 修改的标签
         */
        void onLabelDataChanged(Label label);
    }

    /**
     * Called on the handler's thread with the id of a label that already has one; triple taps go
     * to onTrebleTab.
     */
    public interface OnLabelClickedListener {

        /**
         * 标签长按监听
         *
         * @param labelId 被长按标签id
         */
        void onLongPress(long labelId);

        /**
         * 标签双击监听
         *
         * @param labelId 被双击标签id
         */
        void onDoubleTab(long labelId);

        /**
         * Called when a third down on a label follows a double tap within the triple-tap timeout.
         */
        void onTrebleTab(long labelId);
    }

    /**
     * 释放所有订阅
     */
    public void recycle() {
        // Later additions are disposed at once.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            // Disposing cancels pending loads, so their main-thread callbacks, including the flag
            // resets, never run.
            mCompositeDisposable.dispose();
        }
    }
}
