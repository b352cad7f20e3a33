/*
 * Presenter that turns a point file into a floor plan picture. setActivity must come first;
 * startRead parses the file on an io thread into mPoints and the bounds, picks a scale and
 * triggers removeBitmap, which draws the points onto a new bitmap shown by the view. Later color
 * or scale changes call setColor or setPx and then removeBitmap. saveLoaclPic writes the cropped
 * result as a PNG, records it in the local database and posts an upload event.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.jalnevo.utils.GetFileImg;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.mvp.IModel;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.event.AutoUpPicEvent;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.mvp.contract.DrawXyNewContract;
import com.lorrabex.scan.utils.SpfManager;

import org.simple.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 导入XY平面图: 读取XY点文件(每行以 x y 开头, 单位米, 空格、制表符或逗号分隔; 不以两个数开头的行跳过,
 * 所以XYZ和ASCII格式的ply也能读), 按所选颜色和比例(px/m)画成图片, 裁剪后存为本地平面图
 */
@ActivityScope
public class DrawXyNewPresenter extends BasePresenter<IModel, DrawXyNewContract.View> {
    // 自动选择比例时图片的最大边长
    private static final int MAX_SIDE = 4000;
    /**
     * Used for the content resolver, resources and strings, so it must be set before startRead.
     */
    private Activity mActivity;
    /**
     * Flat x,y pairs in metres, so its length is always even.
     */
    private float[] mPoints;
    /**
     * Filled by readPoints on the io thread and read on the main thread only after it finishes.
     */
    private float minX, minY, maxX, maxY;
    private int mColor = Color.BLACK;
    /**
     * Scale in pixels per metre; 100 until the view or startRead changes it.
     */
    private float mPx = 100;
    /**
     * The bitmap currently handed to the view; recycled when replaced.
     */
    private Bitmap mBitmap;
    // mBitmap 画时的颜色和比例
    private int mDrawnColor;
    private float mDrawnPx;

    @Inject
    public DrawXyNewPresenter(DrawXyNewContract.View rootView) {
        super(rootView);
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Color.parseColor takes forms like "#FF0000" and throws IllegalArgumentException on an
     * unknown string.
     */
    public void setColor(String color) {
        mColor = Color.parseColor(color);
    }

    /**
     * Only stores the scale; nothing is redrawn until removeBitmap runs.
     */
    public void setPx(float px) {
        mPx = px;
    }

    /**
     * 读取点文件, 再选一个使图片不超过 MAX_SIDE 的最大比例并画出
     */
    public void startRead(String fileUri) {
        // compose(mRootView.life()) ties the read to the view's lifecycle.
        Observable.fromCallable(() -> readPoints(fileUri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(points -> {
                    mRootView.hideLoading();
                    // An empty file, or one with no line starting with two numbers, gives an empty
                    // array.
                    if (points.length == 0) {
                        mRootView.showMessage(mActivity.getString(R.string.xy_no_points));
                        return;
                    }
                    mPoints = points;
                    // side is the larger extent in metres, which bounds both picture sides.
                    float side = Math.max(maxX - minX, maxY - minY);
                    String[] pxs = mActivity.getResources().getStringArray(R.array.pxs);
                    int px = 1;
                    // Takes the first entry whose side*px stays within 4000; with entries 200, 100
                    // and 50 and a 25 m side, 5000 is too big and 2500 fits, so 100. If none fit,
                    // px ends as the last entry.
                    for (String s : pxs) {
                        // An entry like "100px/m" gives 100; a fractional one such as "12.5px/m"
                        // is truncated to 12.
                        px = (int) Float.parseFloat(s.replace("px/m", ""));
                        if (side * px <= MAX_SIDE) {
                            break;
                        }
                    }
                    // When the scale is unchanged the view gets no selection change, so drawing
                    // starts here directly.
                    if (px == mPx) {
                        removeBitmap(-1);
                    } else {
                        // 比例下拉框选中后会调用 setPx 和 removeBitmap
                        mRootView.changeUi(px);
                    }
                }, throwable -> {
                    mRootView.hideLoading();
                    throwableStr(mActivity, throwable);
                });
    }

    /**
     * Returns x,y pairs and sets the bounds. A line "1.5, -2 0.3" splits into 1.5, -2 and 0.3,
     * giving x=1.5 and y=-2; later columns are ignored and a header line such as "ply" is skipped.
     */
    private float[] readPoints(String fileUri) throws Exception {
        float[] points = new float[1024];
        int size = 0;
        // -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float.
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                mActivity.getContentResolver().openInputStream(Uri.parse(fileUri))))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first keeps leading spaces from producing an empty first token.
                String[] values = line.trim().split("[\\s,]+");
                float x, y;
                try {
                    x = Float.parseFloat(values[0]);
                    y = Float.parseFloat(values[1]);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    continue;
                }
                // size and the capacity are always even, so one check before writing the pair is
                // enough.
                if (size == points.length) {
                    points = Arrays.copyOf(points, size * 2);
                }
                points[size++] = x;
                points[size++] = y;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        // Trims to the exact number of values read.
        return Arrays.copyOf(points, size);
    }

    /**
     * 换掉旧图, 按当前颜色和比例重画 (position: 比例下拉框的位置, 换颜色时为 -1)
     */
    public void removeBitmap(int position) {
        // 已按当前颜色和比例画好的不再画
        if (mPoints == null || mBitmap != null && mDrawnColor == mColor && mDrawnPx == mPx) {
            return;
        }
        // The +1 keeps the farthest point inside: 3.2 m at 100 px/m gives 321 px, the last point
        // landing on pixel 320; a single point gives 1×1.
        int width = (int) ((maxX - minX) * mPx) + 1;
        int height = (int) ((maxY - minY) * mPx) + 1;
        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(mColor);
        paint.setStrokeWidth(2);
        float[] pts = new float[mPoints.length];
        // x is shifted so minX maps to 0 and y so maxY maps to 0.
        for (int i = 0; i < pts.length; i += 2) {
            pts[i] = (mPoints[i] - minX) * mPx;
            // y grows upward in the file and downward in the picture
            pts[i + 1] = (maxY - mPoints[i + 1]) * mPx;
        }
        canvas.drawPoints(pts, paint);
        // The new bitmap is given to the view before the old one is recycled, so the view never
        // shows a recycled bitmap.
        mRootView.setBitmap(bitmap);
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = bitmap;
        // Recorded so a later call with the same color and scale returns early.
        mDrawnColor = mColor;
        mDrawnPx = mPx;
        mRootView.setPxText(width + "×" + height + "px");
        // Locale.US keeps a dot as the decimal separator, e.g. 3.20×1.75m.
        mRootView.setWhText(String.format(Locale.US, "%.2f×%.2fm", maxX - minX, maxY - minY));
    }

    /**
     * 默认图名: XY平面图 + 该工程的第几张平面图
     */
    public String getPictureName(long projectId) {
        // With 2 plans already stored for the project, the name ends in 3; the database is queried
        // on the calling thread.
        return mActivity.getString(R.string.xy_plan) + (DbService.getInstance().getFloorPlanPictureListByProjectId(projectId).size() + 1);
    }

    /**
     * 把裁好的图存到工程的 album 文件夹并记为本地平面图 (isLocal, 未上传; 服务端id未知前 floorPlanPictureId 暂用保存时间),
     * 再通知自动上传
     */
    public void saveLoaclPic(long projectId, String projectName, String name, Bitmap bitmap, boolean isMerge) {
        // Runs on an io thread; one timestamp serves as file name, temporary floorPlanPictureId
        // and upload time, tying the file and the row together.
        Observable.fromCallable(() -> {
            long time = System.currentTimeMillis();
            String saveFileName = time + ".png";
            try (FileOutputStream out = new FileOutputStream(new File(GetFileImg.creatFile(projectName, "album"), saveFileName))) {
                // PNG is lossless, so the quality argument 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The uploader id comes from the user object stored in SharedPreferences.
            Constant constant = (Constant) SpfManager.deSerialization(SpfManager.getObject(mActivity, "USER"));
            FloorPlanPicture picture = new FloorPlanPicture();
            picture.floorPlanPictureId = time;
            picture.setProjectId(projectId);
            picture.originalFileName = name + ".png";
            picture.setSaveFileName(saveFileName);
            picture.width = bitmap.getWidth();
            picture.height = bitmap.getHeight();
            picture.uploaderId = constant.userId;
            picture.setUploadTime(time);
            picture.complete = isMerge;
            picture.setIsLocal(true);
            DbService.getInstance().saveFloorPlanPicture(picture);
            return picture;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(picture -> {
                    mRootView.hideLoading();
                    // Posted only after the file and row are saved; on error the screen stays
                    // open.
                    EventBus.getDefault().post(new AutoUpPicEvent(10));
                    mRootView.killMyself();
                }, throwable -> {
                    mRootView.hideLoading();
                    throwableStr(mActivity, throwable);
                });
    }
}
