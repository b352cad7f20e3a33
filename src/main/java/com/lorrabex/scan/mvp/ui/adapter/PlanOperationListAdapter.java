/*
 * Feeds a RecyclerView of image rows, each showing a picture, scene and file names, status icons
 * and action buttons. A full bind picks one of two layouts: a spinner-only placeholder while the
 * row is loading, or the full row, whose picture comes from a local path, thumbnail bytes or a
 * download. Downloads run on an IO thread through OssService, save the file, update the row and
 * its database record, then load the picture on the main thread only if the holder still shows
 * that row. Partial binds with a string payload update progress bars without a full rebind, and
 * unDispose cancels pending downloads.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.listen.OSSDownloadCallback;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.oss.OssService;
import com.lorrabex.scan.utils.PicUtils;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.jess.arms.widget.imageloader.glide.GlideImageConfig;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

/**
 * Holds no copy of the rows: every bind and download reads mList at the given position, so changes
 * to the caller's list show after a notify call.
 */
public class PlanOperationListAdapter extends RecyclerView.Adapter<PlanOperationListAdapter.ViewHolder> {
    private List<ImageRow> mList;
    private Context context;
    private String mHeadImgName;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnCheckedChangedListener mOnCheckedChangedListener;
    private ImageLoader mImageLoader;
    /**
     * Its project type decides whether each row shows the note button.
     */
    private FactoryProject mWorkingProject;
    private Activity mActivity;
    /**
     * Tracks download subscriptions so unDispose can cancel them; unDispose nulls it and
     * addDispose creates a new one when needed.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Created on the first download and reused by later ones.
     */
    private ThetaDao mThetaDao;

    /**
     * Keeps the list by reference, so rows changed by downloads are the caller's rows; activity
     * and header name come later through their setters.
     */
    public PlanOperationListAdapter(Context context, List<ImageRow> list, FactoryProject workingProject, ImageLoader imageLoader) {
        this.context = context;
        this.mImageLoader = imageLoader;
        mList = list;
        mWorkingProject =workingProject;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factory_operation_list, parent, false);
        return new ViewHolder(view);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setHeadImg(String headImg) {
        mHeadImgName = headImg;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GlideImageConfig.Buidler buidler = GlideImageConfig.builder();
        // Clears the tag first: pending downloads compare the tag with their row, so a recycled
        // holder stops matching an older row unless downloadImg tags it again below.
        holder.mProgressBar.setTag(null);
        // Loading rows get only the white placeholder and a visible spinner; click listeners are
        // removed so taps do nothing until the row is bound again.
        if (mList.get(position).isLoadingTheta()) {
            buidler.resources(R.drawable.border_white);
            mImageLoader.loadImage(context, buidler.imageView(holder.mImageView).build());
            holder.mImageView.setOnClickListener(null);
            holder.mImageView.setOnLongClickListener(null);
            holder.okImg.setVisibility(View.GONE);
            holder.hasTagImg.setVisibility(View.GONE);
            holder.tvSceneName.setVisibility(View.GONE);
            holder.tvImgName.setVisibility(View.GONE);
            holder.tvHeight.setVisibility(View.GONE);
            holder.btnMarkImg.setVisibility(View.GONE);
            holder.btnPreviewImg.setVisibility(View.GONE);
            holder.btnDeleteImg.setVisibility(View.GONE);
            holder.btnContinueImg.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.tvProgress.setVisibility(View.GONE);
            holder.btnNote.setVisibility(View.GONE);
        } else {
            // The continue button appears only on a row not yet uploaded whose previous row is
            // uploaded, or at position 0. Example: upload flags [true, true, false, false] show it
            // only at position 2.
            if (!mList.get(position).getIsOssUpdate() && (position == 0 || mList.get(position - 1).getIsOssUpdate())) {
                holder.btnContinueImg.setVisibility(View.VISIBLE);
            } else {
                holder.btnContinueImg.setVisibility(View.GONE);
            }

            // Spinner and percent text start hidden; a download or an upload payload shows them
            // again.
            holder.mProgressBar.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.GONE);

            // Image source order is local file, then thumbnail bytes, then a download by name.
            // With none of the three, only the blank placeholder is loaded.
            if (mList.get(position).getFilePath() != null) {
                buidler.file(new File(mList.get(position).getFilePath()));
                mImageLoader.loadImage(context, buidler.imageView(holder.mImageView).build());
            } else if (mList.get(position).getThumbnail() != null) {
                buidler.bytes(mList.get(position).getThumbnail());
                mImageLoader.loadImage(context, buidler.imageView(holder.mImageView).build());
            } else {
                mImageLoader.loadImage(context, GlideImageConfig.builder().resources(R.drawable.border_white).imageView(holder.mImageView).build());
                if (!TextUtils.isEmpty(mList.get(position).getDownloadName())) {
                    // Passes this bind's builder so the downloaded file is loaded with it later;
                    // the project uid becomes part of the local path.
                    downloadImg(String.valueOf(mList.get(position).getProjectUid()), position, holder.mImageView, holder.mProgressBar, buidler);
                }
            }

            // Each handler captures the position given to this bind and calls the listeners
            // directly, so both listeners must be set before rows can be tapped.
            holder.mImageView.setOnClickListener(view -> mOnItemClickListener.onItemClick(holder.mImageView, position));
            holder.mImageView.setOnLongClickListener(view -> {
                mOnItemLongClickListener.onItemLongClick(holder.mImageView, position);
                return true;
            });

            // Long-presses on mark, delete, preview and continue are sent as normal clicks, while
            // image, scene name and note long-presses go to the long-click listener.
            holder.btnMarkImg.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.btnMarkImg, position));
            holder.btnMarkImg.setOnLongClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.btnMarkImg, position);
                return true;
            });

            holder.btnDeleteImg.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.btnDeleteImg, position));
            holder.btnDeleteImg.setOnLongClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.btnDeleteImg, position);
                return true;
            });

            holder.btnPreviewImg.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.btnPreviewImg, position));
            holder.btnPreviewImg.setOnLongClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.btnPreviewImg, position);
                return true;
            });

            holder.tvSceneName.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.tvSceneName, position));
            holder.tvSceneName.setOnLongClickListener(v -> {
                mOnItemLongClickListener.onItemLongClick(holder.tvSceneName, position);
                return true;
            });

            holder.btnContinueImg.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.btnContinueImg, position));
            holder.btnContinueImg.setOnLongClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.btnContinueImg, position);
                return true;
            });

            holder.btnNote.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.btnNote, position));
            holder.btnNote.setOnLongClickListener(v -> {
                mOnItemLongClickListener.onItemLongClick(holder.btnNote, position);
                return true;
            });
            // The OK icon is enabled only once the row is uploaded.
            holder.okImg.setEnabled(mList.get(position).getIsOssUpdate());
            holder.okImg.setVisibility(View.VISIBLE);
            // A location id of zero or more counts as tagged: mark is hidden and the tag icon
            // enabled. Example: id -1 shows mark and a disabled tag icon; id 0 hides mark.
            holder.btnMarkImg.setVisibility(mList.get(position).getLocationId() >= 0 ? View.GONE : View.VISIBLE);
            holder.hasTagImg.setVisibility(View.VISIBLE);
            holder.hasTagImg.setEnabled(mList.get(position).getLocationId() >= 0 );
            holder.btnPreviewImg.setVisibility(View.GONE);
            holder.btnDeleteImg.setVisibility(View.VISIBLE);
            // Only master projects, matched by enum ordinal, show the note button; other types use
            // INVISIBLE so the button keeps its layout space.
            if (mWorkingProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
                // A non-null note shows its text on the filled background; null shows empty text
                // on the plain note image.
                if (mList.get(position).getNote() != null) {
                    holder.btnNote.setBackgroundResource(R.drawable.bg_note_img);
                    holder.btnNote.setText(mList.get(position).getNote());
                } else {
                    holder.btnNote.setBackgroundResource(R.drawable.note_img);
                    holder.btnNote.setText(R.string.empty);
                }
                holder.btnNote.setVisibility(View.VISIBLE);
            } else {
                holder.btnNote.setVisibility(View.INVISIBLE);
            }
            holder.tvSceneName.setVisibility(View.VISIBLE);
            // Null names fall back to the empty string resource so a recycled holder does not keep
            // the previous row's text.
            if (mList.get(position).getSceneName() != null) {
                holder.tvSceneName.setText(mList.get(position).getSceneName());
            } else {
                holder.tvSceneName.setText(R.string.empty);
            }

            holder.tvImgName.setVisibility(View.VISIBLE);
            if (mList.get(position).getFileName() != null) {
                holder.tvImgName.setText(mList.get(position).getFileName());
            } else {
                holder.tvImgName.setText(R.string.empty);
            }
            holder.tvHeight.setVisibility(View.GONE);

        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise only the first payload is read, and
        // it must be a String.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String payload = (String) payloads.get(0);
            // Download progress only moves the bar; visibility stays as the full bind set it.
            if (payload.equals("getThetaProgress")) {
                KLog.e("alex test getThetaProgress");
                holder.mProgressBar.setProgress(mList.get(position).getGetProgress());
            } else if (payload.equals("uploadThetaProgress")){
                KLog.e("alex test uploadThetaProgress:"+ mList.get(position).getUploadProgress());
                holder.mProgressBar.setProgress(mList.get(position).getUploadProgress());
                holder.tvProgress.setText(mList.get(position).getUploadProgress()+"%");
                if (holder.mProgressBar.getVisibility() != View.VISIBLE) {
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.tvProgress.setVisibility(View.VISIBLE);
                    holder.btnContinueImg.setVisibility(View.GONE);
                }

            } else if (payload.equals("uploadThetaStart")){
                KLog.e("alex test uploadThetaStart");
                holder.mProgressBar.setProgress(mList.get(position).getUploadProgress());
                holder.tvProgress.setText("0%");
                if (holder.mProgressBar.getVisibility() != View.VISIBLE) {
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.tvProgress.setVisibility(View.VISIBLE);
                    holder.btnContinueImg.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Looks up every child view once per inflated item so each bind reuses the references.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSceneName;
        TextView tvImgName;
        TextView tvHeight;
        ImageView okImg;
        ImageView hasTagImg;
        ImageView btnMarkImg;
        ProgressBar mProgressBar;
        TextView tvProgress;
        ImageView btnContinueImg;
        ImageView mImageView;
        ImageView btnDeleteImg;
        ImageView btnPreviewImg;
        Button btnNote;


        ViewHolder(View view) {
            super(view);
            tvSceneName = (TextView) view.findViewById(R.id.tv_scene_name);
            tvImgName = (TextView) view.findViewById(R.id.tv_img_name);
            tvHeight = (TextView) view.findViewById(R.id.tv_height);
            okImg = (ImageView) view.findViewById(R.id.is_ok);
            hasTagImg = (ImageView) view.findViewById(R.id.has_tag);
            btnMarkImg = (ImageView) view.findViewById(R.id.btn_mark);
            mProgressBar = (ProgressBar) view.findViewById(R.id.thumb_progress_bar);
            tvProgress = (TextView) view.findViewById(R.id.tv_progress);
            btnContinueImg = (ImageView) view.findViewById(R.id.btn_continue);
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            btnDeleteImg = (ImageView) view.findViewById(R.id.btn_delete);
            btnPreviewImg = (ImageView) view.findViewById(R.id.btn_preview);
            btnNote = (Button) view.findViewById(R.id.btn_note);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener){
        mOnCheckedChangedListener = onCheckedChangedListener;
    }

    private void downloadImg(String projectUid, int position, ImageView imageView, ProgressBar progressBar, GlideImageConfig.Buidler buidler) {
        if (mThetaDao==null) {
            mThetaDao = new ThetaDao();
        }
        progressBar.setVisibility(View.VISIBLE);
        ImageRow row = mList.get(position);
        // Tagging the bar with the row lets the main-thread callbacks check that this holder still
        // shows the same row before touching it.
        progressBar.setTag(row);
        // Target path is PROJECT_PATH, the project uid, a thetas folder, then the row's original
        // file name; e.g. uid 12 and name a.jpg give PROJECT_PATH + "12/thetas/a.jpg".
        File localFile = new File(GetFileImg.PROJECT_PATH + projectUid +"/thetas/" + mList.get(position).getOriginalFileName());
        // Called with the same uid and folder name before the download writes into that folder.
        GetFileImg.creatFile(projectUid, "thetas");
        // The callback turns each result into one emitted string: the saved path on success, or a
        // "fail" or "notFound" marker that the subscriber below tells apart.
        Disposable subscribe = Observable.create(emitter -> {
            OssService.getInstance().syncGetFile(row.getDownloadName(), localFile.getAbsolutePath(), new OSSDownloadCallback() {
                @Override
                public void onSuccess(String filePath) {
                    // On success the row leaves the loading state, gets its file path and is
                    // saved, so later binds load the local file instead of downloading again.
                    row.setIsLoadingTheta(false);
                    row.setFilePath(filePath);
                    mThetaDao.updateTheta(row);
                    // Uses the application context to refresh the system photo index for the new
                    // file.
                    PicUtils.refreshSystemPhotos(context.getApplicationContext(), localFile, row.getOriginalFileName());
                    emitter.onNext(filePath);
                }

                @Override
                public void onFailure(String error) {
                    KLog.e("onFailure:" + error);
                    emitter.onNext("fail");
                }

                @Override
                public void onFileNotFound() {
                    emitter.onNext("notFound");
                }
            });
        }).subscribeOn(Schedulers.io())  // 指定emitter执行的线程
                .observeOn(AndroidSchedulers.mainThread())  // 指定subscriber所执行的处于AndroidSchedulers.mainThread的线程
                .subscribe(
                        string -> {
                            // Failures show a long toast naming the file; a path is loaded only
                            // when the holder still shows this row, otherwise the next bind loads
                            // it from the row's new file path.
                            if (string.equals("fail")){
                                Toast.makeText(MyAppclication.getInstance().getApplicationContext(),"图片：" + row.getOriginalFileName()+"下载失败",Toast.LENGTH_LONG).show();
                            } else if (string.equals("notFound")) {
                                Toast.makeText(MyAppclication.getInstance().getApplicationContext(),"图片：" + row.getOriginalFileName()+"未找到",Toast.LENGTH_LONG).show();
                            } else if (progressBar.getTag() == row) {
                                mImageLoader.loadImage(context, buidler.file(new File((String) string)).imageView(imageView).build());
                            }
                            // The spinner is hidden for all three results, including failures,
                            // while the holder still shows this row.
                            if (progressBar.getTag() == row) {
                                progressBar.setVisibility(View.GONE);
                            }
                        },
                        throwable ->{
                            // Errors from the observable itself are logged and shown as a toast,
                            // and the spinner is hidden under the same row check.
                            KLog.e(throwable);
                            Toast.makeText(MyAppclication.getInstance().getApplicationContext(),"图片：" + row.getOriginalFileName()+"下载出错",Toast.LENGTH_LONG).show();
                            if (progressBar.getTag() == row) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                );
        // Registering lets unDispose stop this download's result from reaching the UI.
        addDispose(subscribe);
    }

    /**
     * Receives the tapped view and the bound position, so one listener serves the image, the scene
     * name and all buttons.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public  interface OnCheckedChangedListener {
        void onCheckedChanged(boolean isChecked, int position);
    }

    /**
     * 收集RXJAVA的订阅，以便统一取消，避免内存泄漏
     */
    private void addDispose(Disposable disposable) {
        // Recreates the container after unDispose nulled it, so downloads started after teardown
        // are still tracked.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * 注销所有订阅者
     */
    public void unDispose() {
        // clear disposes every tracked subscription; nulling makes the next addDispose start a
        // fresh container.
        if (null != mCompositeDisposable) {
            mCompositeDisposable.clear();     // 取消所有订阅
            mCompositeDisposable = null;
        }
    }

}
