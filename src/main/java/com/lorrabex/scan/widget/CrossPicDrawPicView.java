/*
 * Displays several floor-plan bitmaps on one pannable, zoomable canvas with numbered, per-user
 * tinted markers and red lines joining cross-picture endpoints. addPictureMatrixBitmapList loads
 * pictures and markers, groups markers by uploader in workerStands, numbers and tints them, and
 * can fit everything to the screen through calculateXY. Every drawing goes through
 * scaleTransMatrix, so marker positions live in content coordinates and touches are mapped back
 * through its inverse. Outside select mode, a touch on a marker goes through GestureHandler
 * messages that become a bounce-then-click or a long press. In select mode, one finger drags
 * currentStandingEntity and two fingers zoom while the dragged point stays pinned to its screen
 * spot. setWorkers and setUser must be called before loading or adding markers, because both read
 * workerColors and mConstant.userId.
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
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.custom.NewSiteGestureDetector;
import com.lorrabex.scan.custom.OnGestureListener;
import com.lorrabex.scan.greendao.entity.Line;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.greendao.entity.UserColor;
import com.lorrabex.scan.manager.LineManager;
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

public class CrossPicDrawPicView extends View implements OnGestureListener{
	/**
	 * Finger movement below 8 px on both axes since ACTION_DOWN is not treated as a drag, so a
	 * pending click or long press on a marker survives small jitter.
	 */
	private static final int TOUCH_SLOP = 8;
	private static final String TAG = "DrawPicView";
	/**
	 * Cached x scale of scaleTransMatrix, refreshed whenever that matrix changes; drag deltas are
	 * divided by it and marker sizes multiplied by its inverse, so markers keep a fixed on-screen
	 * size.
	 */
	private float allScale;
	/**
	 * Snapshot of scaleTransMatrix values; index 0 is read as the current zoom by the click bounce
	 * and the drop animation.
	 */
	float[] scaleTransValues = new float[9];
	float[] centerPointValues = new float[9];
	/**
	 * Set on a second pointer in select mode and cleared on the final ACTION_UP; while set, onDrag
	 * and onScale move the view even in select mode, and onDraw pins the dragged point.
	 */
	boolean twoFinger = false;
	float midX, midY;
	/**
	 * Screen position of the dragged point, captured when the second finger goes down, so pinch
	 * zoom can map it back to content each frame.
	 */
	float screenPointX,screenPointY;
	Matrix tempScaleMatrix = new Matrix();
	private NewSiteGestureDetector mScaleDragDetector;
	/**
	 * Fitted view state stored by calculateXY; a double tap restores both view matrices from these
	 * two.
	 */
	Matrix stateCenterMatrix  = new Matrix();
	Matrix stateCenterRightTopMatrix  = new Matrix();
	MotionEvent firstUpEvent;
	private int[] screenSize;
	private List<PictureMatrixBitmap> pictureMatrixBitmapList = new ArrayList<>();
	private Bitmap arrowFlagBitmap;
	private Matrix arrowMatrix = new Matrix();
	private Matrix tempMatrix = new Matrix();
	/**
	 * Content-space position of the point being placed; -100 only until the first placement, drag
	 * or load sets it.
	 */
	private float startX,startY,endX = -100,endY = -100;
	private float originStartX,originStartY;
	private float[] values = new float[9];
	/**
	 * Markers currently drawn and hit-tested; pointListCopy holds the full set so visibility
	 * filters can be undone by copying back.
	 */
	private Vector<StandingEntity> pointList = new Vector<>();
	private StandingEntity currentStandingEntity = new StandingEntity();
	private long currentPictureId = -1;
	private Vector<StandingEntity> pointListCopy = new Vector<>();
	private Matrix scaleTransMatrix = new Matrix();
	private Matrix scaleTransInverseMatrix = new Matrix();
	private Matrix scaleRightTopMatrix = new Matrix();
	/**
	 * Markers per uploader id, keyed by every user in workerColors; viewId numbering and
	 * changeStandingPosition(int) work on these lists.
	 */
	private LongSparseArray<List<StandingEntity>> workerStands = new LongSparseArray<>();
	private Bitmap currentPointBitmap;
	private Paint circleBluePaint;
	/**
	 * Label baseline offset: the number is drawn 45 screen pixels above the marker's anchor point.
	 */
	private int textHeight = -45;
	private Paint pathPaint;
	private int standSize = 96;
	/**
	 * Cleared by changeStandingPosition(StandingEntity) so ACTION_MOVE is ignored until the finger
	 * lifts, which keeps the press that started editing from also dragging the marker.
	 */
	private boolean isChangUp = true;
	private Matrix standMatrix = new Matrix();
	private RectF standRectF = new RectF();
	private Path standPath = new Path();
	private boolean isChangeStandingPositionMode;
	boolean isShowFileName;
	StandingEntity unChangeStandingEntity;
	private boolean autoMode;
	private long projectId;
	private long floorPlanPictureId;
	private boolean isInitData;
	private List<UserColor> workerColors;
	private Constant mConstant;
	private int standAddLess;
	Path recyclePath = new Path();
	private boolean isSampleSize;
	Paint linePaint = new Paint();
	private LifecycleTransformer life;
	private boolean animatorIng;
	/**
	 * Lines whose endpoints may lie on different pictures; each is drawn as a red segment, and its
	 * endpoints get the highlighted marker bitmap.
	 */
	List<Line> mCrossPicLineList = new ArrayList<>();
	private boolean selectPointMode;
	public static final int LONG_PRESS = 4;
	private GestureHandler mHandler;
	/**
	 * Long press fires at downTime + TAP_TIMEOUT + LONGPRESS_TIMEOUT, counted from the marker
	 * touch.
	 */
	private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	private static final int TAP_TIMEOUT =ViewConfiguration.getTapTimeout();
	private static final int DOUBLE_TAB_TIMEOUT =ViewConfiguration.getDoubleTapTimeout();
	private MotionEvent mCurrentDownEvent;
	long firstClickTime;
	public CrossPicDrawPicView(Context context) {
		super(context);
		initArrowView(context);
		initPaint();
		initGestureHandler();
		mScaleDragDetector = new NewSiteGestureDetector(context, this);
		// Height shrinks by the action bar size, so screen centre and fit scale refer to the area
		// below the bar.
		screenSize = ScreenUtils.getScreenSize(context,false);
		//计算去除ActionBar后view的高度值
		screenSize[1]=screenSize[1] - getActionBarSize(context);
		// scaleRightTopMatrix starts shifted by the screen width and then gets every translate and
		// scale that scaleTransMatrix gets.
		scaleRightTopMatrix.postTranslate(screenSize[0],0);
		scaleTransInverseMatrix.postTranslate(screenSize[0]/2,screenSize[1]/2);
	}

	public CrossPicDrawPicView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CrossPicDrawPicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	private void initArrowView(Context context) {
		// The asset is scaled to a standSize square; a failed open only prints the trace, leaving
		// both marker bitmaps null.
		try (InputStream arrowStream = context.getAssets().open("add_location_img.png")) {
			arrowFlagBitmap = BitmapFactory.decodeStream(arrowStream);
			arrowFlagBitmap = ImageDispose.changeBitmapSize(arrowFlagBitmap, standSize, standSize);
			// Derived variant used for the dragged marker and for markers that are line endpoints.
			currentPointBitmap = ImageDispose.handleImage(arrowFlagBitmap, 0f, 0f, 255f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initPaint() {
		circleBluePaint = new Paint();
		circleBluePaint.setStyle(Paint.Style.STROKE);
		circleBluePaint.setStrokeWidth(6f);
		circleBluePaint.setAntiAlias(true);
		// Opaque blue; its stroke width is rescaled in onDraw by the inverse zoom.
		circleBluePaint.setColor(0xFF0505F9);

		pathPaint = new Paint();
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(3f);
		pathPaint.setAntiAlias(true);
		pathPaint.setColor(0xFF44FF44);

		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4);
		linePaint.setAntiAlias(true);
		// Round caps on the cross-picture segments; colour and width are set per frame in onDraw.
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	private void initGestureHandler() {
		mHandler = new GestureHandler();
	}
	/**
	 * Reads the theme's actionBarSize in pixels, 0 when the theme does not define it; the
	 * TypedArray is recycled even if the read throws.
	 */
	protected int getActionBarSize(Context c) {
		TypedArray actionbarSizeTypedArray = c.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
		try {
			return actionbarSizeTypedArray.getDimensionPixelSize(0, 0);
		} finally {
			actionbarSizeTypedArray.recycle();
		}
	}


	/**
	 * Callbacks: click fires after the bounce animation ends, long click after the long-press
	 * delay.
	 */
	public interface OnPointViewListener {
		void viewFinishDraw();

		void onPointViewClick(StandingEntity standingEntity);

		void onPointViewLongClick(StandingEntity standingEntity);
	}
	public OnPointViewListener mOnPointViewListener;
	public void setPointListener(OnPointViewListener mOnPointViewListener) {
		this.mOnPointViewListener = mOnPointViewListener;
	}

	public void setWorkers(List<UserColor> workerColors) {
		this.workerColors = workerColors;
	}
	public void setUser(Constant mConstant) {
		this.mConstant = mConstant;
	}

	/**
	 * Requires workerStands to hold a list for the current user, which loading creates from
	 * workerColors.
	 */
	public int getWorkerStandSzie() {
		return workerStands.get(mConstant.userId).size();
	}

	public GestureHandler getGestureHandler(){
		return mHandler;
	}

	/**
	 * Turns marker touches into clicks: what 0 stores the touched marker, 1 (finger up) bounces it
	 * and reports a click, 2 (drag) cancels, LONG_PRESS reports a long press. Handler messages run
	 * in send order, so the stored marker is always set before 1 or LONG_PRESS is handled.
	 */
	public class GestureHandler extends Handler{
		/**
		 * Marker under the current press; cleared after a click, long press or cancel, so a later
		 * up without a new press does nothing.
		 */
		StandingEntity standingEntity;

		GestureHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					standingEntity = (StandingEntity)msg.obj;
					break;
				case 1:
					// A long press that already fired cleared the marker, so the finger-up that
					// follows does not also click.
					if (standingEntity == null) {
						return;
					}
					if (animatorIng) {
						return;
					}
					mHandler.removeMessages(LONG_PRESS);
					// Bounce starts 80 screen pixels above the marker; dividing by zoom converts
					// to content units, e.g. zoom 2 gives 40 units.
					float startY = standingEntity.getTransPointY() - 80f / scaleTransValues[0];
					float endY = standingEntity.getTransPointY();
					// With StandEvaluator2 the marker rises halfway to startY and falls back: at
					// zoom 1 and Y=500, fraction 0.5 gives 460 and fraction 1 gives 500 again.
					ValueAnimator pointAnimator = ValueAnimator.ofObject(new StandEvaluator2(), startY, endY);
					pointAnimator.addUpdateListener(animation -> {
						if (standingEntity != null) {
							standingEntity.setTransPointY( (float)animation.getAnimatedValue());
						}
						invalidate();
					});
					pointAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// The click is delivered only after the animation, and animatorIng
							// blocks all touches until then.
							mOnPointViewListener.onPointViewClick(standingEntity);
							standingEntity = null;
							animatorIng = false;
						}
					});
					pointAnimator.setInterpolator(new DecelerateAccelerateInterpolator());
					pointAnimator.setDuration(300);
					pointAnimator.start();
					animatorIng = true;
					break;
				case 2:
					mHandler.removeMessages(LONG_PRESS);
					standingEntity = null;
					break;
				case  LONG_PRESS:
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
	 * Maps 0..1 to 0..1 through 0.5: sin(πx)/2 rises quickly then flattens at x=0.5, and
	 * (2−sin(πx))/2 then speeds up to 1; e.g. x=0.25 gives about 0.354 and x=0.75 about 0.646.
	 */
	public class DecelerateAccelerateInterpolator implements TimeInterpolator{
		@Override
		public float getInterpolation(float x) {

			if(x<=0.5f){
				return (float) ((Math.sin(Math.PI*x))/2);
			}else{
				return (float) ((2-Math.sin(Math.PI*x))/2);
			}
		}
	}

	@Override
	public void onDrag(float dx, float dy) {
		// In select mode one finger drags the marker, so the view moves only during a pinch.
		if (!selectPointMode || twoFinger) {
			scaleTransMatrix.postTranslate(dx, dy);
			// Both matrices get the same change to stay in step.
			scaleRightTopMatrix.postTranslate(dx, dy);
			scaleTransMatrix.getValues(scaleTransValues);
			allScale = scaleTransValues[0];
		}
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		if (!selectPointMode || twoFinger) {
			scaleTransMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			scaleRightTopMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			scaleTransMatrix.getValues(scaleTransValues);
			allScale = scaleTransValues[0];
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a bounce or drop animation runs, returning false drops the whole gesture.
		if (animatorIng) {
			return false;
		}
		if (!selectPointMode) {
			//进入到选点模式以外的模式中
			mScaleDragDetector.onTouchEvent(event);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					//两次点击时间差小于双击间隔
					if ((event.getEventTime() - firstClickTime) < DOUBLE_TAB_TIMEOUT) {
						doDoubleClick(event);
					}
					//视图矩阵
					scaleTransMatrix.getValues(scaleTransValues);
					//逆向矩阵
					Matrix reverseTransMatrix = new Matrix();
					scaleTransMatrix.invert(reverseTransMatrix);
					reverseTransMatrix.getValues(values);
					originStartX = event.getX();
					originStartY = event.getY();
					//计算转换到正常矩阵后的x和y
					startX = values[0] * originStartX + values[1] * originStartY + values[2];
					startY = values[3] * originStartX + values[4] * originStartY + values[5];

					//寻找对应的按钮控件
					for (StandingEntity entity : pointList) {
						if (entity.matrixRegion.contains((int) startX, (int) startY)) {

							if (mCurrentDownEvent != null) {
								mCurrentDownEvent.recycle();
							}
							Message message = Message.obtain();
							message.obj = entity;
							message.what = 0;
							mHandler.sendMessage(message);
							mCurrentDownEvent = MotionEvent.obtain(event);
							mHandler.removeMessages(LONG_PRESS);
							// Any earlier long-press message is removed first, so only the latest
							// touched marker can fire.
							mHandler.sendEmptyMessageAtTime(LONG_PRESS, mCurrentDownEvent.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
							break;
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Always sent; the handler ignores it when no marker was pressed or a long
					// press already fired.
					mHandler.sendEmptyMessage(1);
					firstUpEvent = MotionEvent.obtain(event);
					firstClickTime = event.getDownTime();
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getX() - originStartX;
					float dy = event.getY() - originStartY;
					if (Math.abs(dx) < TOUCH_SLOP && Math.abs(dy) < TOUCH_SLOP) {
						break;
					}
					// Moving past the slop cancels both the pending click and the long press for
					// this gesture.
					mHandler.sendEmptyMessage(2);
					break;
				default:
					break;
			}

		} else {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					//两次点击时间差小于双击间隔
					if ((event.getEventTime() - firstClickTime) < DOUBLE_TAB_TIMEOUT) {
						doDoubleClick(event);
					}
					break;
				case MotionEvent.ACTION_UP:
					//进入了多指复位
					if (twoFinger){
						// After a pinch, the drag matrix restarts from where onDraw pinned the
						// point, so the next one-finger drag continues from there.
						arrowMatrix.reset();
						arrowMatrix.postTranslate(currentStandingEntity.getTransPointX(),
								currentStandingEntity.getTransPointY());
					}
					firstClickTime = event.getDownTime();
					firstUpEvent = MotionEvent.obtain(event);
					twoFinger = false;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					twoFinger = true;
					scaleTransMatrix.getValues(centerPointValues);
					// Forward-maps the dragged point to screen pixels; onDraw maps this spot back
					// each frame while the pinch lasts.
					screenPointX = centerPointValues[0]*endX + centerPointValues[1]*endY + centerPointValues[2];
					screenPointY = centerPointValues[3]*endX + centerPointValues[4]*endY + centerPointValues[5];
					break;
			}
			//选择点后处理  拖拽和缩放
			mScaleDragDetector.onTouchEvent(event);
			if (!twoFinger) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						startY = event.getY();
						// Snapshot of the drag start; each move rebuilds arrowMatrix from it plus
						// the total finger offset, so offsets never add up twice.
						tempMatrix.set(arrowMatrix);//将原来旧的矩阵，赋值在临时矩阵中
						arrowMatrix.set(tempMatrix);//由临时矩阵赋值，并且每次都重置为矩阵
						break;
					case MotionEvent.ACTION_MOVE:
						if (!isChangUp) {
							return false;
						}
						float dx = event.getX() - startX;//每次都同一个起点  比如 起点50 ；点1：60  点2： 80 点3:120
						float dy = event.getY() - startY;//dx 为10，30，70
						arrowMatrix.set(tempMatrix);
						// Screen offset becomes content offset: at zoom 2 a 40 px finger move
						// shifts the point 20 units.
						arrowMatrix.postTranslate(dx / allScale, dy / allScale);
						arrowMatrix.getValues(values);
						endX = values[2];
						endY = values[5];
						for (PictureMatrixBitmap pictureMatrixBitmap : pictureMatrixBitmapList) {
							// When picture regions overlap, the last matching picture in the list
							// wins; no match keeps the previous id.
							if (pictureMatrixBitmap.region.contains((int) endX, (int) endY)) {
								Log.v(TAG, "onTouchEvent:点落到 " + pictureMatrixBitmap.floorPlanPictureId);
								currentPictureId = pictureMatrixBitmap.floorPlanPictureId;
							}
						}
						if (isChangeStandingPositionMode) {
							// While editing an existing marker it stays on its original picture
							// wherever it is dragged.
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

						for (PictureMatrixBitmap pictureMatrixBitmap : pictureMatrixBitmapList) {
							Matrix reverseMatrix = pictureMatrixBitmap.reverseMatrix;
							reverseMatrix.getValues(values);
							// Converts the content point into the matching picture's own pixel
							// coordinates through that picture's reverseMatrix.
							float originPointX = endX * values[0] + endY * values[1] + values[2];
							float originPointY = endX * values[3] + endY * values[4] + values[5];
							//添加站位真实坐标
							if (currentPictureId == pictureMatrixBitmap.floorPlanPictureId) {
								currentStandingEntity.setPointX(originPointX);
								currentStandingEntity.setPointY(originPointY);
							}
						}
						if (isChangeStandingPositionMode) {
							//判断站位事件
							RectF rectF = new RectF();
							// The hit region is rebuilt at the new spot; unscaled generatePath
							// makes it bitmap-sized in content units.
							currentStandingEntity.pointPath = generatePath(currentStandingEntity.getTransPointX(), currentStandingEntity.getTransPointY());
							currentStandingEntity.pointPath.computeBounds(rectF, true);
							currentStandingEntity.pointRegion.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
						}
						break;
					default:
						break;
				}
			}

		}
		invalidate();
		return true;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		// Everything after this is in content coordinates; marker sizes below are divided by the
		// zoom to cancel it.
		canvas.concat(scaleTransMatrix);
		for (PictureMatrixBitmap pictureMatrixBitmap : pictureMatrixBitmapList) {
			tempScaleMatrix.set(pictureMatrixBitmap.leftTopMatrix);
			if (isSampleSize) {
				// The bitmap is enlarged 5× so each of its pixels covers a 5×5 content area.
				tempScaleMatrix.preScale(5f, 5f);
			}
			if(pictureMatrixBitmap.bitmap!=null){
				canvas.drawBitmap(pictureMatrixBitmap.bitmap, tempScaleMatrix, null);
			}

		}
		//站位点 绘制和站位图大小
		float scalePointSize = 1 / allScale;
		for (StandingEntity entity : pointList) {
			float tempPointX, tempPointY;
			Bitmap tempBitmap;
			//设置点的尺寸
			tempPointX = entity.getTransPointX();
			tempPointY = entity.getTransPointY();

			tempBitmap = entity.colorBit;
			// Markers without a tinted bitmap, such as uploaders missing from workerColors, are
			// skipped and get no fresh hit region.
			if (tempBitmap == null) {
				continue;
			}
			//设置画笔的大小
			entity.textPaint.setTextSize(33f * scalePointSize);
			circleBluePaint.setStrokeWidth(6f * scalePointSize);
			if (entity == currentStandingEntity) {
				//绘制当前拖拽的站位点
				tempPointX = currentStandingEntity.getTransPointX();
				tempPointY = currentStandingEntity.getTransPointY();
				tempBitmap = currentPointBitmap;
				// During a pinch the point's content position is recomputed every frame from the
				// fixed screen spot. It is written back into endX/endY and the entity, so drawing
				// has this side effect.
				if (twoFinger) {
					scaleTransMatrix.invert(scaleTransInverseMatrix);
					scaleTransInverseMatrix.getValues(centerPointValues);
					float  nextX = centerPointValues[0]*screenPointX + centerPointValues[1]*screenPointY + centerPointValues[2];
					float  nextY = centerPointValues[3]*screenPointX + centerPointValues[4]*screenPointY + centerPointValues[5];
					tempPointX = nextX;
					tempPointY = nextY;
					endX = tempPointX;
					endY = tempPointY;
					entity.setTransPointX(tempPointX);
					entity.setTransPointY(tempPointY);
				}
			}
			//用户正在添加的线 显示当前用户作为线的上的一点
			List<Line> lines = LineManager.getInstance().getTempLineList();
			Line tempLine = LineManager.getInstance().getTempLine();
			// A marker that is an endpoint of a line being built, a cross-picture line or the
			// current temporary line uses the highlighted bitmap.
			for (Line line : lines) {
				if (entity.getStandingPositionUUID().equals(line.getFromUUID())) {
					tempBitmap =  currentPointBitmap;
				}else if (entity.getStandingPositionUUID().equals(line.getToUUID())) {
					tempBitmap =  currentPointBitmap;
				}
			}
			//展示跨越图片的线点
			for (Line line : mCrossPicLineList) {
				if (entity.getStandingPositionUUID().equals(line.getFromUUID())) {
					tempBitmap =  currentPointBitmap;
					break;
				}else if (entity.getStandingPositionUUID().equals(line.getToUUID())) {
					tempBitmap =  currentPointBitmap;
					break;
				}
			}

			if (entity.getStandingPositionUUID().equals(tempLine.getFromUUID())) {
				tempBitmap =  currentPointBitmap;
			}else if (entity.getStandingPositionUUID().equals(tempLine.getToUUID())) {
				tempBitmap =  currentPointBitmap;
			}
			//绘制站位点
			standMatrix.reset();
			standMatrix.postScale(scalePointSize, scalePointSize);
			// Anchors the bitmap's bottom centre on the point, moved 8 scaled units lower so the
			// marker tip sits on it.
			standMatrix.postTranslate(tempPointX - (tempBitmap.getWidth() / 2) * scalePointSize,
					tempPointY - (tempBitmap.getHeight()) * scalePointSize + 8*scalePointSize);
			canvas.drawBitmap(tempBitmap,standMatrix,null);

			//设置视图的路径
			standPath.reset();
			// Same rectangle as the drawn bitmap; its bounds become matrixRegion, which
			// ACTION_DOWN hit-tests.
			standPath.moveTo(tempPointX - (tempBitmap.getWidth() / 2) * scalePointSize,
					tempPointY - (tempBitmap.getHeight()) * scalePointSize+ 8*scalePointSize);
			standPath.lineTo(tempPointX - (tempBitmap.getWidth() / 2) * scalePointSize + (tempBitmap.getWidth()) * scalePointSize,
					tempPointY - (tempBitmap.getHeight()) * scalePointSize+ 8*scalePointSize);
			standPath.lineTo(tempPointX - (tempBitmap.getWidth() / 2) * scalePointSize + (tempBitmap.getWidth()) * scalePointSize,
					tempPointY - (tempBitmap.getHeight()) * scalePointSize+ 8*scalePointSize +(tempBitmap.getHeight()) * scalePointSize);
			standPath.lineTo(tempPointX - (tempBitmap.getWidth() / 2) * scalePointSize,
					tempPointY - (tempBitmap.getHeight()) * scalePointSize+ 8*scalePointSize +(tempBitmap.getHeight()) * scalePointSize);
			standPath.close();
			standPath.computeBounds(standRectF, true);
			entity.matrixRegion.set(((int) standRectF.left), ((int) standRectF.top), ((int) standRectF.right), ((int) standRectF.bottom));
			//此处显示序号或文件名
			entity.textPaint.setColor(Color.WHITE);
			String showText = entity.viewId + "";
			String originalFileName = entity.originalFileName;
			if (isShowFileName && !TextUtils.isEmpty(originalFileName)) {
				if (originalFileName.length() >= 8) {
					// Shows the four characters before the last four, e.g. "IMG_1234.jpg" gives
					// "1234"; names of under 8 characters are shown whole.
					showText = originalFileName.substring(originalFileName.length() - 8, originalFileName.length() - 4);
				} else {
					showText = originalFileName;
				}
				entity.textPaint.setTextSize(26f * scalePointSize);
			}
			// Text is centred horizontally on the point using its measured width.
			canvas.drawText(showText, tempPointX - (entity.textPaint.measureText(showText)) / 2, tempPointY + textHeight * scalePointSize, entity.textPaint);
		}

		for (Line line : mCrossPicLineList) {
			StandingEntity fromStandingEntity = line.getFromStandingEntity();
			StandingEntity toStandingEntity = line.getToStandingEntity();
			// Lines whose endpoint markers are not resolved are skipped.
			if (fromStandingEntity == null || toStandingEntity == null) {
				continue;
			}
			float startX = fromStandingEntity.getTransPointX();
			float startY = fromStandingEntity.getTransPointY();
			float endX = toStandingEntity.getTransPointX();
			float endY = toStandingEntity.getTransPointY();
			linePaint.setColor(0xAAff0000);//设置画笔为半透明的红色
			// 12 screen pixels thick at any zoom.
			linePaint.setStrokeWidth(12 * scalePointSize);
			recyclePath.reset();
			recyclePath.moveTo(startX, startY);
			recyclePath.lineTo(endX, endY);
			canvas.drawPath(recyclePath, linePaint);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always measures 10000×10000 px, ignoring the parent's constraints, so the canvas is
		// never clipped to the screen while panning.
		int spec = MeasureSpec.makeMeasureSpec(10000, MeasureSpec.EXACTLY);
		super.onMeasure(spec, spec);
	}

	private void doDoubleClick(MotionEvent event) {
		//如果两次点击的距离超过double_tap_slop移动距离  则为无效的事件
		if (firstUpEvent != null && (Math.abs(firstUpEvent.getX() - event.getX()) > 46 || Math.abs(firstUpEvent.getY() - event.getY()) > 46)) {
			KLog.e(TAG, "doDoubleClick:DOUBLE_TAB out");
			return;
		}
		// Resets zoom and pan to the fitted state saved by calculateXY.
		scaleTransMatrix.set(stateCenterMatrix);
		scaleRightTopMatrix.set(stateCenterRightTopMatrix);
		scaleTransMatrix.getValues(scaleTransValues);
		allScale = scaleTransValues[0];
		firstUpEvent = null;
		invalidate();
	}

	@NonNull
	private Path generatePath(float centerX, float centerY) {
		Path path = new Path();
		path.moveTo(centerX, centerY);
		path.lineTo(arrowFlagBitmap.getWidth() + centerX, centerY);
		path.lineTo(arrowFlagBitmap.getWidth() + centerX, arrowFlagBitmap.getHeight() + centerY);
		path.lineTo(centerX, centerY + arrowFlagBitmap.getHeight());
		path.close();
		path.offset(-arrowFlagBitmap.getWidth() / 2, -arrowFlagBitmap.getHeight() + 8);
		return path;
	}

	private Matrix getReverseMatrix() {
		Matrix inverseMatrix = new Matrix();
		float[] inverseTemp = new float[9];
		inverseTemp[Matrix.MSCALE_X] = scaleTransValues[0];
		inverseTemp[Matrix.MSKEW_X] = -scaleTransValues[1];
		inverseTemp[Matrix.MSKEW_Y] = -scaleTransValues[3];
		inverseTemp[Matrix.MSCALE_Y] = scaleTransValues[4];
		inverseTemp[Matrix.MPERSP_0] = 0;
		inverseTemp[Matrix.MPERSP_1] = 0;
		inverseTemp[Matrix.MPERSP_2] = 1;
		inverseTemp[Matrix.MTRANS_X] = -(scaleTransValues[2] * inverseTemp[Matrix.MSCALE_X] + scaleTransValues[5] * inverseTemp[Matrix.MSKEW_X]);
		inverseTemp[Matrix.MTRANS_Y] = -(scaleTransValues[2] * inverseTemp[Matrix.MSKEW_Y] + scaleTransValues[5] * inverseTemp[Matrix.MSCALE_Y]);
		inverseMatrix.setValues(inverseTemp);
		return inverseMatrix;
	}

	public void setSelectePointMode(boolean selectePointMode) {
		this.selectPointMode = selectePointMode;
	}

	/**
	 * @Description添加站位点
	 * @variable
	 */
	public void addStandingEntity() {
		// Adds a marker at the content point under the screen centre, numbers and tints it for the
		// current user, then drops it in with an animation; runs on the main thread.
		Observable.create((ObservableEmitter<StandingEntity[]> emitter) -> {
			arrowMatrix = new Matrix();
			tempMatrix = new Matrix();
			scaleTransMatrix.invert(scaleTransInverseMatrix);
			scaleTransInverseMatrix.getValues(centerPointValues);
			// Screen centre mapped through the inverse view matrix gives the content position for
			// the new marker.
			endX = centerPointValues[0]*screenSize[0]/2f + centerPointValues[1]*screenSize[1]/2f + centerPointValues[2];
			endY = centerPointValues[3]*screenSize[0]/2f + centerPointValues[4]*screenSize[1]/2f + centerPointValues[5];
			arrowMatrix.postTranslate(endX, endY);
			currentStandingEntity = new StandingEntity();
			// 32-character hex id with the dashes removed.
			currentStandingEntity.setStandingPositionUUID(UUID.randomUUID().toString().replaceAll("-", ""));
			currentStandingEntity.setProjectId(projectId);
			List<StandingEntity> currentEntityList = new ArrayList<>();
			UserColor tempUserColor = null;
			for (int i = 0; i < workerColors.size(); i++) {
				if (mConstant.userId == workerColors.get(i).getUserId()) {
					tempUserColor = workerColors.get(i);
					break;
				}
			}
			for (int i = 0; i < workerStands.size(); i++) {
				long key = workerStands.keyAt(i);
				// Needs the current user present in workerColors; the user's list in workerStands
				// then gets the new marker.
				if (key == tempUserColor.getUserId()) {
					currentEntityList = workerStands.get(key);
					break;
				}
			}

			List<StandingEntity> unSetViewIdList = new ArrayList<>();
			List<StandingEntity> setViewIdList = new ArrayList<>();
			for (StandingEntity entity : currentEntityList) {
				if (entity.getUserSetViewId() == 0) {
					unSetViewIdList.add(entity);
				}else {
					setViewIdList.add(entity);
				}
			}

			if (standAddLess == 0) {
				// Auto numbering: new marker is the count of auto-numbered markers plus one,
				// ignoring user-set ids.
				currentStandingEntity.viewId = unSetViewIdList.size() + 1;
			}else {
				// With a counter set, numbering continues from it and the id is stored as
				// user-set, e.g. counter 5 gives viewId 6 and the counter becomes 6.
				currentStandingEntity.viewId = standAddLess + 1;
				standAddLess = currentStandingEntity.viewId;
				currentStandingEntity.setUserSetViewId(currentStandingEntity.viewId);
				currentStandingEntity.setStandAddIdNum(standAddLess);
			}
			currentStandingEntity.setTransPointX(endX);
			currentStandingEntity.setTransPointY(endY);
			currentStandingEntity.colorBit = ImageDispose.tintBitmap(arrowFlagBitmap, tempUserColor.getColor());
			Log.i(TAG, "addStandingEntity:color: " + tempUserColor.getColor());
			currentStandingEntity.textPaint.setStyle(Paint.Style.FILL);
			currentStandingEntity.textPaint.setStrokeWidth(1);
			currentStandingEntity.textPaint.setAntiAlias(true);
			currentStandingEntity.textPaint.setColor(tempUserColor.getColor());
			currentStandingEntity.textPaint.setTextSize(33f);
			// Picture coordinates are set only when some picture id is known, from the last drag
			// or load.
			if (currentPictureId != -1) {
				currentStandingEntity.setFloorPlanPictureId(currentPictureId);
				for (PictureMatrixBitmap pictureMatrixBitmap : pictureMatrixBitmapList) {
					Matrix reverseMatrix = pictureMatrixBitmap.reverseMatrix;
					reverseMatrix.getValues(values);
					float originPointX = endX * values[0] + endY * values[1] + values[2];
					float originPointY = endX * values[3] + endY * values[4] + values[5];
					//添加站位真实坐标
					if (currentPictureId == pictureMatrixBitmap.floorPlanPictureId) {
						currentStandingEntity.setPointX(originPointX);
						currentStandingEntity.setPointY(originPointY);
					}
				}
			}
			currentEntityList.add(currentStandingEntity);
			pointList.add(currentStandingEntity);
			pointListCopy.add(currentStandingEntity);
			// Drop starts 200 screen pixels above the point; the two throwaway entities only carry
			// the start and end Y for StandEvaluator.
			float fromY = currentStandingEntity.getTransPointY() - (200f/scaleTransValues[0]);
			float toY = currentStandingEntity.getTransPointY();
			StandingEntity entity1 = new StandingEntity();
			StandingEntity entity2 = new StandingEntity();
			entity1.setTransPointY(fromY);
			entity2.setTransPointY(toY);
			// In auto mode the previous and the new marker are each passed to LineManager.addLine,
			// after at least two exist.
			if (pointList.size() > 1 && autoMode) {
				LineManager.getInstance().addLine(pointList.get(pointList.size()-2));
				LineManager.getInstance().addLine(pointList.get(pointList.size()-1));
			}
			emitter.onNext(new StandingEntity[]{entity1, entity2});
		}).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe((Object entitys) -> {
					StandingEntity[] entities = (StandingEntity[]) entitys;
					ValueAnimator pointAnimator = ValueAnimator.ofObject(new StandEvaluator(), entities[0], entities[1]);
					pointAnimator.addUpdateListener(animation -> invalidate());
					pointAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							animatorIng = false;
						}
					});
					pointAnimator.setInterpolator(new DecelerateInterpolator(3));
					pointAnimator.setDuration(400);
					pointAnimator.start();
					animatorIng = true;
				}, (Throwable e) -> {
					e.printStackTrace();
					KLog.e(e);
				});
	}

	/**
	 * @Description返回最后一个站位点
	 * @variable
	 */
	public StandingEntity getLastStandingEntity() {
		// Requires a non-empty pointList; otherwise index -1 throws.
		StandingEntity standingEntity = pointList.get(pointList.size() - 1);
		RectF rectF = new RectF();
		standingEntity.pointPath = generatePath(standingEntity.getTransPointX(), standingEntity.getTransPointY());
		standingEntity.pointPath.computeBounds(rectF, true);
		// Region is the marker rectangle clipped to its own bounds.
		standingEntity.pointRegion.setPath(standingEntity.pointPath, new Region(((int) rectF.left), ((int) rectF.top), ((int) rectF.right), ((int) rectF.bottom)));
		for (PictureMatrixBitmap pictureMatrixBitmap : pictureMatrixBitmapList) {
			if (pictureMatrixBitmap.floorPlanPictureId.longValue() == standingEntity.getFloorPlanPictureId()) {
				// Attaches the owning picture's original size.
				standingEntity.setPicX(pictureMatrixBitmap.originWidth);
				standingEntity.setPicY(pictureMatrixBitmap.originHeight);
			}
		}
		return standingEntity;
	}

	/**
	 * @Description删除站位
	 * @variable
	 */
	public void removeStandingEntity(int viewId, long uploaderId) {
		Observable.create((@NonNull ObservableEmitter<Integer> emitter) -> {
			// Only the first marker matching both viewId and uploader is removed; the loop exits
			// at once after removing.
			for (StandingEntity standingEntity : pointList) {
				if (standingEntity.viewId == viewId && standingEntity.getUploaderId() == uploaderId) {
					pointList.remove(standingEntity);
					pointListCopy.remove(standingEntity);
					break;
				}
			}
			for (int i = 0; i < workerStands.size(); i++) {
				long key = workerStands.keyAt(i);
				if (key == uploaderId) {
					List<StandingEntity> standingEntities = workerStands.get(key);
					for (StandingEntity entity : standingEntities) {
						if (entity.getViewId() == viewId) {
							standingEntities.remove(entity);
							break;
						}
					}
					List<StandingEntity> tempList = new ArrayList<>();
					tempList.addAll(standingEntities);
					// Renumbers: user-set markers keep their id and leave the working copy, the
					// rest are numbered by position. For [auto A, user B=7, auto C]: A=1, B=7,
					// C=2.
					for (int i1 = 0; i1 < tempList.size(); i1++) {
						StandingEntity standingEntity = tempList.get(i1);
						if (standingEntity.getUserSetViewId() != 0) {
							standingEntity.viewId = standingEntity.getUserSetViewId();
							tempList.remove(standingEntity);
							i1--;
						} else {
							standingEntity.viewId = i1+1;
						}
					}
					break;
				}
			}
			// Restores the full list, so any visibility filter is dropped after a removal.
			pointList.clear();
			pointList.addAll(pointListCopy);
			emitter.onNext(1);
		}).observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.compose(life)
				.subscribe(integer -> {
					invalidate();
				}, KLog::e);
	}

	public void setLife(LifecycleTransformer life) {
		this.life = life;
	}

	/**
	 * @Description 撤销
	 * @variable
	 */
	public void removeLastStandingEntity() {
		// Removes the current marker from the current user's list and from both marker lists, the
		// one last added or selected for editing.
		List<StandingEntity> standingEntities = workerStands.get(mConstant.userId);
		if (currentStandingEntity != null) {
			standingEntities.remove(currentStandingEntity);
			pointList.remove(currentStandingEntity);
			pointListCopy.remove(currentStandingEntity);
		}
		invalidate();
	}

	/**
	 * Keeps markers whose UUID appears in the list, in pointListCopy order; a UUID listed twice
	 * adds that marker twice.
	 */
	public void setStandsVisible(List<String> standsUUID) {
		pointList.clear();
		for (int i = 0; i < pointListCopy.size(); i++) {
			for (int j = 0; j < standsUUID.size(); j++) {
				if (Objects.equals(pointListCopy.get(i).getStandingPositionUUID(), standsUUID.get(j))) {
					pointList.add(pointListCopy.get(i));
				}
			}
		}
		invalidate();
	}

	public void setStandAllVisible() {
		pointList.clear();
		pointList.addAll(pointListCopy);
		invalidate();
	}

	public void setStandAddLessNum(int standAddLess) {
		this.standAddLess = standAddLess;
	}

	/**
	 * Drops the alpha byte: 0xFF112233 gives "#112233"; colours with alpha below 0x10 give a
	 * shorter hex string, so the cut removes colour digits.
	 */
	public String int2ToStr(int intColor) {
		return "#" + Integer.toHexString(intColor).substring(2);
	}


	/**
	 * @Description初始化数据 获取得到图像的全部信息
	 * @variable
	 */
	public void addPictureMatrixBitmapList(List<PictureMatrixBitmap> pictureMatrixBitmaps, boolean isAddStandRefreshView,
										   List<Line> mCrossPicLineList) {
		// Replaces all pictures, markers and cross-picture lines, then regroups, renumbers and
		// tints markers per uploader; the view is refit only when isAddStandRefreshView is true.
		Observable.create((@NonNull ObservableEmitter<Integer> emitter) -> {
			pointList.clear();
			pointListCopy.clear();
			isInitData = true;
			pictureMatrixBitmapList.clear();
			pictureMatrixBitmapList.addAll(pictureMatrixBitmaps);
			for (int i = 0; i < pictureMatrixBitmapList.size(); i++) {
				PictureMatrixBitmap pictureMatrixBitmap = pictureMatrixBitmapList.get(i);
				pointList.addAll(pictureMatrixBitmap.standingPositionList);
				// Ends with the last picture's id, the default picture for a new marker.
				currentPictureId = pictureMatrixBitmap.floorPlanPictureId;
			}
			//根据POINTLIST进行分割
			Collections.sort(pointList, (o1, o2) -> Long.compare(o1.getStandingPositionCreateTime(), o2.getStandingPositionCreateTime()));
			workerStands.clear();
			for (int i = 0; i < workerColors.size(); i++) {
				// Only users in workerColors get a list; other uploaders' markers stay visible but
				// are not grouped.
				workerStands.put(workerColors.get(i).getUserId(), new ArrayList<>());
			}
			for (StandingEntity standingEntity : pointList) {
				for (int i = 0; i < workerStands.size(); i++) {
					if (standingEntity.getUploaderId() == workerStands.keyAt(i)) {
						List<StandingEntity> standingEntities = workerStands.get(workerStands.keyAt(i));
						standingEntities.add(standingEntity);
					}
				}
			}
			for (int i = 0; i < workerStands.size(); i++) {
				long key = workerStands.keyAt(i);
				int color = 0;
				for (int i1 = 0; i1 < workerColors.size(); i1++) {
					// Users with no matching colour keep colour 0.
					if (workerColors.get(i1).getUserId() == key) {
						color = workerColors.get(i1).getColor();
					}
				}
				if (workerStands.get(key) != null) {
					List<StandingEntity> tempArrayList = new ArrayList<>();
					tempArrayList.addAll(workerStands.get(key));
					for (int i1 = 0; i1 < tempArrayList.size(); i1++) {
						StandingEntity standingEntity = tempArrayList.get(i1);
						if (standingEntity.getUserSetViewId() != 0) {
							standingEntity.viewId = standingEntity.getUserSetViewId();
							// As in removeStandingEntity, user-set markers keep their id and leave
							// the working copy; the rest are numbered 1, 2, ...
							tempArrayList.remove(standingEntity);
							i1--;
						} else {
							standingEntity.viewId = i1+1;
						}
						standingEntity.colorBit =  ImageDispose.tintBitmap(arrowFlagBitmap, color);
						standingEntity.textPaint.setStyle(Paint.Style.FILL);
						standingEntity.textPaint.setStrokeWidth(1);
						standingEntity.textPaint.setAntiAlias(true);
						standingEntity.textPaint.setColor(color);
						standingEntity.textPaint.setTextSize(33f);
					}
				}
			}

			RectF rectF = new RectF();
			for (int i = 0; i < pointList.size(); i++) {
				StandingEntity standingEntity = pointList.get(i);
				// Rebuilds each marker's hit shape at zoom-1 size from its content position.
				standingEntity.pointPath = generatePath(standingEntity.getTransPointX(), standingEntity.getTransPointY());
				standingEntity.pointPath.computeBounds(rectF, true);
				standingEntity.pointRegion.set(((int) rectF.left), ((int) rectF.top), ((int) rectF.right), ((int) rectF.bottom));
			}
			pointListCopy.addAll(pointList);
			if (isAddStandRefreshView) {
				calculateXY();
			}
			//添加跨图线
			this.mCrossPicLineList.clear();
			this.mCrossPicLineList.addAll(mCrossPicLineList);
			emitter.onNext(1);
		}).subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(integer -> {
					postInvalidate();
				}, KLog::e);
	}

	/**
	 * Fits the union of all picture outlines to the screen: its centre moves to the screen centre,
	 * then it is scaled around that centre. The result is saved for double-tap reset.
	 */
	private void calculateXY() {
		scaleTransMatrix.reset();
		scaleRightTopMatrix.reset();
		//计算缩放比例

		float maxRight = Integer.MIN_VALUE;
		float maxTop = Integer.MAX_VALUE;
		float maxLeft = Integer.MAX_VALUE;
		float maxBottom = Integer.MIN_VALUE;

		for (PictureMatrixBitmap pictureMatrixBitmap : pictureMatrixBitmapList) {
			RectF rectF = new RectF();
			pictureMatrixBitmap.path.computeBounds(rectF, true);
			if (rectF.right > maxRight) {
				maxRight = rectF.right;
			}
			if (rectF.top < maxTop) {
				maxTop = rectF.top;
			}
			if (rectF.left < maxLeft) {
				maxLeft = rectF.left;
			}
			if (rectF.bottom > maxBottom) {
				maxBottom = rectF.bottom;
			}
		}
		midX = (maxRight + maxLeft) / 2;
		midY = (maxBottom + maxTop) / 2;

		//计算平移，中点计算为屏幕的中点
		float screenCenterX = screenSize[0]/2;
		float screenCenterY  = screenSize[1]/2;
		float translateX = midX - screenCenterX;
		float translateY = midY - screenCenterY;
		float distanceX = Math.abs(maxRight - maxLeft);
		float distanceY = Math.abs(maxBottom - maxTop);

		scaleTransMatrix.postTranslate(-(translateX), -(translateY));
		scaleRightTopMatrix.postTranslate(-(translateX), -(translateY));
		float scale;
		// Takes the smaller ratio so both axes fit: screen 1080×1800 with a 2000×1000 box gives
		// 0.54 versus 1.8, so scale is 0.54 by width.
		if (((float) screenSize[0] / distanceX) > ((float) screenSize[1] / distanceY)) {//按竖值缩放
			scale = (float) screenSize[1] / (distanceY);
		} else {//按横值缩放
			scale = (float) screenSize[0] / (distanceX);
		}
		scaleTransMatrix.postScale(scale, scale, (screenSize[0]/2), (screenSize[1]/2));
		scaleRightTopMatrix.postScale(scale, scale, (screenSize[0]/2), (screenSize[1]/2));
		stateCenterMatrix.set(scaleTransMatrix);
		stateCenterRightTopMatrix.set(scaleRightTopMatrix);
		scaleTransMatrix.getValues(scaleTransValues);
		allScale = scaleTransValues[0];
	}

	/**
	 * @Description根据序号更改位置
	 * @variable
	 */
	public boolean changeStandingPosition(int viewId) {
		List<StandingEntity> tempList = new ArrayList<>();
		for (int i = 0; i < workerStands.size(); i++) {
			// Every pass assigns the current user's list, so it is the one used.
			tempList = workerStands.get(mConstant.userId);
		}
		// viewId is a 1-based position in the current user's list, not matched against marker ids.
		if ((viewId <= tempList.size()) && (viewId > 0)) {
			isChangeStandingPositionMode = true;
			currentStandingEntity = tempList.get(viewId - 1);
			currentPictureId = currentStandingEntity.getFloorPlanPictureId();
			endX = currentStandingEntity.getTransPointX();
			endY = currentStandingEntity.getTransPointY();
			// Snapshot of position and picture so cancelChangeStandingPosition can restore them.
			unChangeStandingEntity = new StandingEntity();
			unChangeStandingEntity.setViewId(viewId);
			unChangeStandingEntity.setTransPointX(currentStandingEntity.getTransPointX());
			unChangeStandingEntity.setTransPointY(currentStandingEntity.getTransPointY());
			unChangeStandingEntity.setFloorPlanPictureId(currentStandingEntity.getFloorPlanPictureId());
			tempMatrix = new Matrix();
			arrowMatrix = new Matrix();
			// The drag matrix starts at the marker so select-mode dragging moves it from its
			// current spot.
			arrowMatrix.postTranslate(endX, endY);
			KLog.e(TAG, "changeStandingPosition: " + viewId);
			invalidate();
			return true;
		}
		return false;
	}

	public void setChange(boolean isChange){
		this.isChangeStandingPositionMode = isChange;
	}
	/**
	 * @Description根据站位点更改位置
	 * @variable
	 */
	public boolean changeStandingPosition(StandingEntity standingEntity) {
		isChangeStandingPositionMode = true;
		// Moves are ignored until the finger lifts, so the press that chose this marker cannot
		// drag it.
		isChangUp = false;
		currentStandingEntity = standingEntity;
		currentPictureId = currentStandingEntity.getFloorPlanPictureId();
		endX = currentStandingEntity.getTransPointX();
		endY = currentStandingEntity.getTransPointY();
		unChangeStandingEntity = new StandingEntity();
		unChangeStandingEntity.setViewId(standingEntity.getViewId());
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
	 * @Description取消定位
	 * @variable
	 */
	public void cancelChangeStandingPosition() {
		isChangeStandingPositionMode = false;
		currentStandingEntity.setTransPointX(unChangeStandingEntity.getTransPointX());
		currentStandingEntity.setTransPointY(unChangeStandingEntity.getTransPointY());
		RectF rectF = new RectF();
		currentStandingEntity.pointPath = generatePath(currentStandingEntity.getTransPointX(), currentStandingEntity.getTransPointY());
		currentStandingEntity.pointPath.computeBounds(rectF, true);
		currentStandingEntity.pointRegion.set(((int) rectF.left), ((int) rectF.top), ((int) rectF.right), ((int) rectF.bottom));
		endX = unChangeStandingEntity.getTransPointX();
		endY = unChangeStandingEntity.getTransPointY();
		currentStandingEntity = null;
		invalidate();
	}

	public void updateStandingPositionSuccess() {
		isChangeStandingPositionMode = false;
	}

	public void setOnPointViewClickListener(OnPointViewListener onPointViewClickListener) {
		this.mOnPointViewListener = onPointViewClickListener;
	}

	public void toggleShowFileName() {
		isShowFileName = !isShowFileName;
		invalidate();
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setAutoMode(boolean autoMode) {
		this.autoMode = autoMode;
	}

	public boolean getAutoMode() {
		return autoMode;
	}


	public void setFloorPlanPictureId(long floorPlanPictureId) {
		this.floorPlanPictureId = floorPlanPictureId;
	}

	public long getFloorPlanPictureId() {
		return floorPlanPictureId;
	}


	/**
	 * Renames a picture id in pictures, both marker lists, the current marker and
	 * currentPictureId, then rebuilds workerStands from the visible markers.
	 */
	public void changeFloorId(long oldFloorPlanPictureId, long newFloorPlanPictureId) {
		KLog.e("changeFloorId" + "   oldFloorId:" + oldFloorPlanPictureId + " newFloorId:" + newFloorPlanPictureId);
		for (int i = 0; i < pictureMatrixBitmapList.size(); i++) {
			PictureMatrixBitmap pictureMatrixBitmap = pictureMatrixBitmapList.get(i);
			if (pictureMatrixBitmap.floorPlanPictureId == oldFloorPlanPictureId) {
				KLog.e("pictureMatrixBitmap" + "  floorPlanPictureId:" + oldFloorPlanPictureId);
				pictureMatrixBitmap.floorPlanPictureId = newFloorPlanPictureId;
			}
		}
		for (int i = 0; i < pointList.size(); i++) {
			StandingEntity standingEntity = pointList.get(i);
			if (standingEntity.getFloorPlanPictureId() == oldFloorPlanPictureId) {
				KLog.e("pointList" + "  floorPlanPictureId:" + oldFloorPlanPictureId);
				standingEntity.setFloorPlanPictureId(newFloorPlanPictureId);
			}
		}
		for (int i = 0; i < pointListCopy.size(); i++) {
			StandingEntity standingEntity = pointListCopy.get(i);
			if (standingEntity.getFloorPlanPictureId() == oldFloorPlanPictureId) {
				KLog.e("pointListCopy" + "  floorPlanPictureId:" + oldFloorPlanPictureId);
				standingEntity.setFloorPlanPictureId(newFloorPlanPictureId);
			}
		}
		if (currentStandingEntity != null && currentStandingEntity.getFloorPlanPictureId() != null) {
			if (currentStandingEntity.getFloorPlanPictureId() == oldFloorPlanPictureId) {
				KLog.e("currentStandingEntity" + "  floorPlanPictureId:" + oldFloorPlanPictureId);
				currentStandingEntity.setFloorPlanPictureId(newFloorPlanPictureId);
			}
		}
		if (currentPictureId == oldFloorPlanPictureId) {
			KLog.e("currentPictureId" + "  floorPlanPictureId:" + oldFloorPlanPictureId);
			currentPictureId = newFloorPlanPictureId;
		}
		workerStands.clear();
		for (int i = 0; i < workerColors.size(); i++) {
			workerStands.put(workerColors.get(i).getUserId(), new ArrayList<>());
		}
		for (StandingEntity standingEntity : pointList) {
			for (int i = 0; i < workerStands.size(); i++) {
				if (standingEntity.getUploaderId() == workerStands.keyAt(i)) {
					List<StandingEntity> standingEntities = workerStands.get(workerStands.keyAt(i));
					standingEntities.add(standingEntity);
				}
			}
		}

	}


	/**
	 * Writes the interpolated Y directly into currentStandingEntity and returns null; the
	 * animator's update listener only invalidates.
	 */
	public class StandEvaluator implements TypeEvaluator {
		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			StandingEntity evaStartValue= (StandingEntity) startValue;
			StandingEntity evaEndValue= (StandingEntity) endValue;

			float nextY = evaStartValue.getTransPointY()
					+ fraction * (evaEndValue.getTransPointY() - evaStartValue.getTransPointY());
			currentStandingEntity.setTransPointY(nextY);
			return null;
		}
	}


	/**
	 * Goes from end toward start for fraction below 0.5, then from start to end, so both halves
	 * meet at the midpoint: start 420, end 500 gives 500, 460, 500 at fractions 0, 0.5, 1.
	 */
	public class StandEvaluator2 implements TypeEvaluator {
		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			float evaStartValue = (float) startValue;
			float evaEndValue = (float) endValue;
			float nextY;
			if (fraction < 0.5) {
				nextY = evaEndValue + fraction*(evaStartValue - evaEndValue);
			}else {
				nextY = evaStartValue + fraction * (evaEndValue - evaStartValue);
			}
			return nextY;
		}
	}

	/**
	 * When set, onDraw enlarges every picture bitmap 5×.
	 */
	public void isInSampleSize(boolean isSampleSize) {
		this.isSampleSize = isSampleSize;
	}


	/**
	 * Flings are ignored; the view stops when the finger lifts.
	 */
	@Override
	public void onFling(float velocityX, float velocityY,float startX,float startY) {
	}

}
