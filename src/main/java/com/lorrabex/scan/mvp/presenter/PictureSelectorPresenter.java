/*
 * Lets the user pick pictures from the phone's media store and import them into the working
 * project. initPictureSelector loads the album on an io thread into mPictureList, which is the
 * same list the adapter from getPictureSelectorAdapter displays. In normal mode clicks toggle
 * selection and selectPictures imports the chosen set; in other modes a click imports that one
 * picture. Each import copies the file into the project's thetas folder, saves an ImageRow through
 * ThetaDao and closes the screen on success. setWorkingProject must be called before importing or
 * auto-selecting, since both read mWorkingProject.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Application;
import android.database.Cursor;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.utils.CustomUtils;
import com.lorrabex.scan.R;
import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.contract.PictureSelectorContract;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.PictureSelectorActivity;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;
import com.lorrabex.scan.utils.PicUtils;
import com.lorrabex.scan.utils.SpfManager;
import com.lorrabex.scan.utils.Util;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 从手机相册选图导入工厂项目。普通模式可多选后确认;平面图(TYPE_PLAN)和合成素材(TYPE_COMPOSITION)
 * 模式没有确认按钮,点一张图即导入并关闭。导入的图片复制到项目的 thetas 目录,按项目计数器命名并存库。
 */
@ActivityScope
public class PictureSelectorPresenter extends BasePresenter<PictureSelectorContract.Model, PictureSelectorContract.View> {
    private Application mApplication;
    /**
     * One DAO serves both the lookups (latest rows, old plan) and the saves done during import.
     */
    private ThetaDao mThetaDao = new ThetaDao();

    private int mType = PictureSelectorActivity.TYPE_NORMAL;
    /**
     * Stays -1 unless the screen sets it; the value is written unchanged into every imported row's
     * locationId.
     */
    private long mLocationId = -1;
    private FactoryProject mWorkingProject;
    /**
     * The adapter keeps this same reference, so the list is refilled in place with clear and
     * addAll rather than replaced.
     */
    private List<Picture> mPictureList = new ArrayList<>();
    private PictureAdapter mAdapter;
    /**
     * Holds only the most recently started task: an import overwrites the load's handle, so
     * terminateRunningTask disposes only the latest one.
     */
    private Disposable mDisposable;

    @Inject
    public PictureSelectorPresenter(PictureSelectorContract.Model model, PictureSelectorContract.View rootView, Application application) {
        super(model, rootView);
        this.mApplication = application;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mApplication = null;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setLocationId(long locationId) {
        this.mLocationId = locationId;
    }

    public void setWorkingProject(FactoryProject project) {
        this.mWorkingProject = project;
    }

    public FactoryProject getWorkingProject() {
        return mWorkingProject;
    }

    public RecyclerView.Adapter getPictureSelectorAdapter() {
        if (mAdapter == null) {
            // Created once and reused; it reports clicks back to onPictureClick with the row's
            // current adapter position.
            mAdapter = new PictureAdapter(mPictureList, this::onPictureClick);
        }
        return mAdapter;
    }

    private void onPictureClick(int position) {
        Picture picture = mPictureList.get(position);
        if (mType == PictureSelectorActivity.TYPE_NORMAL) {
            picture.selected = !picture.selected;
            // Only the toggled row is rebound, which shows or hides its check mark.
            mAdapter.notifyItemChanged(position);
        } else {
            // 平面图和合成素材只导入一张,点击即导入
            List<Picture> single = new ArrayList<>();
            single.add(picture);
            // The single-picture import closes the screen once it succeeds, so no confirm step is
            // needed in these modes.
            importPictures(single);
        }
    }

    /**
     * 读取系统相册中的图片,按加入相册的时间从新到旧排列
     */
    public void initPictureSelector() {
        mRootView.showLoading();
        // The media store query runs on the io thread, and the list is handed to the main thread,
        // where the shared list and the adapter are updated.
        mDisposable = Observable.fromCallable(() -> {
            List<Picture> pictures = new ArrayList<>();
            Cursor cursor = mApplication.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose DATA path is null or whose file no longer exists on disk are
                    // dropped, so every listed picture can be copied later.
                    if (path != null && new File(path).exists()) {
                        // DATE_ADDED 以秒为单位
                        pictures.add(new Picture(path, cursor.getLong(1) * 1000));
                    }
                }
                cursor.close();
            }
            return pictures;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(pictures -> {
                    mRootView.hideLoading();
                    mPictureList.clear();
                    mPictureList.addAll(pictures);
                    // mAdapter is used directly here, so getPictureSelectorAdapter must have been
                    // called before this result arrives.
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    mRootView.hideLoading();
                    KLog.e(throwable);
                    mRootView.showMessage("读取相册失败");
                });
    }

    /**
     * 选中项目中最新一张图片之后加入相册的图片;项目还没有图片时选中今天加入的图片
     */
    public void autoSelectByAddedTime() {
        long since;
        // The threshold is the newest createTime among the project's rows, in milliseconds like
        // Picture.addedTime.
        List<ImageRow> rows = mThetaDao.getThetasByProjectUid(mWorkingProject.getUid());
        if (rows.isEmpty()) {
            // With no rows, the threshold is local midnight of the current day, so only pictures
            // added today are chosen.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            since = today.getTimeInMillis();
        } else {
            since = 0;
            for (ImageRow row : rows) {
                // Imported rows get createTime from System.currentTimeMillis in savePicture, so
                // this picks out pictures added to the album after the last import.
                since = Math.max(since, row.getCreateTime());
            }
        }
        int count = 0;
        for (Picture picture : mPictureList) {
            // Strictly greater: with a threshold of 5000 ms, a picture whose DATE_ADDED is 5 s
            // (5000 ms) is not selected and one at 6 s is. Earlier manual selections are
            // overwritten either way.
            picture.selected = picture.addedTime > since;
            if (picture.selected) count++;
        }
        mAdapter.notifyDataSetChanged();
        mRootView.showMessage("已选中" + count + "张图片");
    }

    public void selectPictures() {
        List<Picture> selected = new ArrayList<>();
        for (Picture picture : mPictureList) {
            if (picture.selected) selected.add(picture);
        }
        // Nothing is imported and the screen stays open when no picture is selected.
        if (selected.isEmpty()) {
            mRootView.showMessage("请先选择图片");
            return;
        }
        importPictures(selected);
    }

    public void closePictureSelector() {
        mRootView.killMyself();
    }

    public void terminateRunningTask() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * 在 io 线程把图片复制进项目并存库,完成后关闭界面
     */
    private void importPictures(List<Picture> pictures) {
        mRootView.showLoading();
        mDisposable = Observable.fromCallable(() -> {
            // The logged-in user is read once per batch and its username and uid are stamped on
            // every row.
            FactoryConstant constant = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(mApplication, "FACTORY_USER"));
            // Pictures are copied one by one; if one throws, those before it stay imported, the
            // error message is shown and the screen stays open.
            for (Picture picture : pictures) {
                importPicture(picture.path, constant);
            }
            return pictures.size();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mRootView.life())
                .subscribe(count -> {
                    mRootView.hideLoading();
                    mRootView.showMessage("已导入" + count + "张图片");
                    // The screen is closed only on the success path.
                    mRootView.killMyself();
                }, throwable -> {
                    mRootView.hideLoading();
                    KLog.e(throwable);
                    mRootView.showMessage("导入图片失败");
                });
    }

    private void importPicture(String srcPath, FactoryConstant constant) {
        long uid = mWorkingProject.getUid();
        String fileName;
        if (mType == PictureSelectorActivity.TYPE_PLAN) {
            // 平面图只有一张,新导入的替换旧的
            fileName = PlanOperationActivity.PLAN_FILE_NAME + ".JPG";
            // The old plan row is removed before the new one is saved, so the project keeps a
            // single plan row under the fixed plan file name.
            ImageRow oldPlan = mThetaDao.getPlanByProjectUid(uid);
            if (oldPlan != null) {
                mThetaDao.deleteTheta(oldPlan);
            }
        } else {
            // Each non-plan picture advances the project counter, giving distinct names within a
            // batch.
            fileName = getProjectSingleOriginalName();
        }
        // 合成项目里 locationId 为 0 的是合成图,1~6 是素材
        savePicture(mApplication, mThetaDao, mWorkingProject, constant, srcPath, fileName, mLocationId,
                mType == PictureSelectorActivity.TYPE_COMPOSITION && mLocationId == 0);
    }

    /**
     * 把图片复制进项目的 thetas 目录并存为项目的一张图片
     */
    static void savePicture(Application application, ThetaDao thetaDao, FactoryProject project, FactoryConstant constant,
                            String srcPath, String fileName, long locationId, boolean compositeGraph) {
        long uid = project.getUid();
        // Makes sure the project's uid/thetas folder exists before the copy writes into it.
        GetFileImg.creatFile(String.valueOf(uid), "thetas");
        String filePath = GetFileImg.PROJECT_PATH + uid + "/thetas/" + fileName;
        Util.copyFile(srcPath, filePath);
        // The new file and its name are passed to PicUtils.refreshSystemPhotos once the copy has
        // been made.
        PicUtils.refreshSystemPhotos(application, new File(filePath), fileName);

        // The row is built from a fresh Parcel from Parcel.obtain and then filled field by field.
        ImageRow row = new ImageRow(Parcel.obtain());
        row.setProjectId(project.getId());
        row.setProjectName(project.getProjectName());
        row.setProjectUid(uid);
        row.setLocationId(locationId);
        row.setIsCompositeGraph(compositeGraph);
        row.setUpload(false);
        row.setUploaderName(constant.username);
        row.setUploaderId(constant.uid);
        row.setCaptureDate(CustomUtils.getNowTime("yyyyMMddHHmmss"));
        // autoSelectByAddedTime compares album times against this value.
        row.setCreateTime(System.currentTimeMillis());
        // These fields get fixed values here instead of values taken from the picture.
        row.setIso("0");
        row.setShutter("0");
        row.setExposure("0");
        row.setHdr(true);
        row.setFilePath(filePath);
        row.setDngFilePath(null);
        row.setFileName(fileName);
        // The same name is used as file, original and save name, e.g. "7.JPG" for all three.
        row.setOriginalFileName(fileName);
        row.setSaveFileName(fileName);
        row.setIsLoadingTheta(false);
        //简化版以文件名作为场景名称
        if (project.getProjectType() == ProjectType.PROJECT_TYPE_SIMPLIFIED.ordinal()) {
            // The extension is cut at the last dot, so "7.JPG" gives the scene name "7".
            row.setSceneName(fileName.substring(0, fileName.lastIndexOf(".")));
        }
        // Static and parameterised so it depends only on its arguments, not on this presenter's
        // fields.
        thetaDao.saveTheta(row);
    }

    /**
     * 项目图片计数器加一作为新图片名,如 7.JPG
     */
    private String getProjectSingleOriginalName() {
        // With a counter of 6 the new name is "7.JPG"; the project is saved with 7 before the file
        // is copied, so a failed copy still consumes the number.
        long counter = mWorkingProject.getImageCounter() + 1;
        mWorkingProject.setImageCounter(counter);
        new FactoryProjectDb().saveProject(mWorkingProject);
        return counter + ".JPG";
    }

    /**
     * 相册里的一张图片
     */
    public static class Picture {
        String path;
        /**
         * Milliseconds, converted from DATE_ADDED seconds when the album is read.
         */
        long addedTime;
        /**
         * Changed by clicks and by autoSelectByAddedTime; read by selectPictures and by the
         * adapter's check mark.
         */
        boolean selected;

        public Picture(String path, long addedTime) {
            this.path = path;
            this.addedTime = addedTime;
        }
    }

    /**
     * 三列网格里的图片,选中的图片显示勾选标记
     */
    public static class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder> {
        private List<Picture> mList;
        private OnPictureClickListener mListener;

        public PictureAdapter(List<Picture> list, OnPictureClickListener listener) {
            this.mList = list;
            this.mListener = listener;
        }

        @Override
        public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PictureHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture_selector, parent, false));
        }

        @Override
        public void onBindViewHolder(PictureHolder holder, int position) {
            Picture picture = mList.get(position);
            // Glide loads the thumbnail straight from the picture's file path.
            Glide.with(holder.ivPicture.getContext()).load(new File(picture.path)).into(holder.ivPicture);
            holder.ivCheck.setVisibility(picture.selected ? View.VISIBLE : View.GONE);
            // The position is read when the click happens rather than captured at bind time, so
            // the listener gets the row's current place in the list.
            holder.itemView.setOnClickListener(v -> mListener.onPictureClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        static class PictureHolder extends RecyclerView.ViewHolder {
            ImageView ivPicture;
            ImageView ivCheck;

            PictureHolder(View itemView) {
                super(itemView);
                ivPicture = itemView.findViewById(R.id.iv_picture);
                ivCheck = itemView.findViewById(R.id.iv_check);
            }
        }

        public interface OnPictureClickListener {
            void onPictureClick(int position);
        }
    }
}
