/*
 * Shows a list of ImageRow entries, each as a card with an image, names and upload state. Binding
 * picks the image source per row: a placeholder with a progress bar while the row is loading,
 * otherwise a local file, then thumbnail bytes, then a remote download through OssService.
 * Downloads run on an IO thread and deliver to the main thread. There they save the new file path
 * through ThetaDao and update the views only if the holder still shows the same row. Partial binds
 * with string payloads move progress bars without a full rebind. Every download subscription goes
 * into one CompositeDisposable that unDispose clears.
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

import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.listen.OSSDownloadCallback;
import com.lorrabex.scan.oss.OssService;
import com.lorrabex.scan.utils.PicUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.jess.arms.widget.imageloader.glide.GlideImageConfig;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class PlanLabelOperationListAdapter extends RecyclerView.Adapter<PlanLabelOperationListAdapter.ViewHolder> {

    private Context context;
    private List<ImageRow> mList;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnCheckedChangedListener mOnCheckedChangedListener;
    private ImageLoader mImageLoader;

    /**
     * Holds every pending download subscription. unDispose clears it and sets it to null, and
     * addDispose creates a new one when it is null, so downloads started later are still tracked.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private SimpleTarget mTarget;

    private FactoryProject mWorkingProject;

    private Activity mActivity;
    private String mHeadImgName;
    /**
     * Created on the first download in downloadImg and used only to store a row after its file has
     * arrived.
     */
    private ThetaDao mThetaDao;

    /**
     * The list is kept by reference, so the caller's later changes to it show after the matching
     * notify call.
     */
    public PlanLabelOperationListAdapter(Context context, List<ImageRow> list, FactoryProject workingProject, ImageLoader imageLoader) {
        this.context = context;
        this.mImageLoader = imageLoader;
        mList = list;
        mWorkingProject = workingProject;
    }

    @Override
    public PlanLabelOperationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factory_operation_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * This activity is the context for the download toasts in downloadImg.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setHeadImg(String headImgName) {
        mHeadImgName = headImgName;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GlideImageConfig.Buidler builder = GlideImageConfig.builder();
        // The row object becomes the progress bar's tag. A download finishing later compares the
        // tag by identity to see whether this recycled holder still shows that row.
        holder.mProgressBar.setTag(mList.get(position));
        // A row still loading gets only a placeholder and a progress bar. The image's click
        // listeners left by a previous row are cleared in this branch.
        if (mList.get(position).isLoadingTheta()) {
            builder.resources(R.drawable.border_white);
            mImageLoader.loadImage(context, builder.imageView(holder.mImageView).build());
            holder.mImageView.setOnClickListener(null);
            holder.mImageView.setOnLongClickListener(null);
//          加载中，隐藏全景图条目的其他控件
            holder.okImg.setVisibility(View.GONE);
            holder.hasTagImg.setVisibility(View.GONE);
            holder.tvSceneName.setVisibility(View.GONE);
            holder.tvImgName.setVisibility(View.GONE);
            holder.tvHeight.setVisibility(View.GONE);
            holder.btnMarkImg.setVisibility(View.GONE);
            holder.btnPreviewImg.setVisibility(View.GONE);
            holder.btnDeleteImg.setVisibility(View.GONE);
            holder.btnContinueImg.setVisibility(View.GONE);
            //进度条设置
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.tvProgress.setVisibility(View.GONE);
            //备注隐藏
            holder.btnNote.setVisibility(View.GONE);
        } else {
            // A loaded row shows neither the delete nor the continue button. The progress views
            // start hidden and are shown again only by downloadImg or by a progress payload.
            holder.tvSceneName.setHint("");
            holder.btnDeleteImg.setVisibility(View.GONE);
            holder.btnContinueImg.setVisibility(View.GONE);

            holder.mProgressBar.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.GONE);
            // Image source priority is local file, then thumbnail bytes, then a remote download.
            // Without a file or thumbnail the blank placeholder is loaded first.
            if (mList.get(position).getFilePath() != null) //本地文件
            {
                builder.file(new File(mList.get(position).getFilePath()));
                mImageLoader.loadImage(context, builder.imageView(holder.mImageView).build());
            } else {
                if (mList.get(position).getThumbnail() != null) //缩略图
                {
                    builder.bytes(mList.get(position).getThumbnail());
                    mImageLoader.loadImage(context, builder.imageView(holder.mImageView).build());
                } else {
                    // A fresh builder is used for the placeholder, so the shared builder passed to
                    // downloadImg holds no resource or image view when the downloaded file is
                    // loaded into it.
                    mImageLoader.loadImage(context, GlideImageConfig.builder().resources(R.drawable.border_white).imageView(holder.mImageView).build());
                    // A row with no file, no thumbnail and an empty download name keeps the
                    // placeholder and starts no download.
                    if (!TextUtils.isEmpty(mList.get(position).getDownloadName())) {
                        downloadImg(String.valueOf(mList.get(position).getProjectUid()), position, holder.mImageView, holder.mProgressBar, builder);
                    }
                }
            }

            // The lambdas capture the position at bind time, so a row that moves without being
            // rebound reports its old index.
            holder.mImageView.setOnClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.mImageView, position);
            });
            holder.mImageView.setOnLongClickListener(v -> {
                mOnItemLongClickListener.onItemLongClick(holder.mImageView, position);
                return true;
            });
            holder.btnPreviewImg.setOnClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.btnPreviewImg, position);
            });
            // A long press on the preview button sends the same click callback as a tap.
            holder.btnPreviewImg.setOnLongClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.btnPreviewImg, position);
                return true;
            });

            // The tick image is enabled only when the row reports its OSS upload as done.
            holder.okImg.setEnabled(mList.get(position).getIsOssUpdate());

            holder.okImg.setVisibility(View.VISIBLE);
            holder.hasTagImg.setVisibility(View.GONE);
            holder.btnMarkImg.setVisibility(View.GONE);
            holder.btnPreviewImg.setVisibility(View.VISIBLE);
            //备注隐藏
            holder.btnNote.setVisibility(View.INVISIBLE);

            holder.tvSceneName.setVisibility(View.VISIBLE);
            if (mList.get(position).getSceneName() != null)
                holder.tvSceneName.setText(mList.get(position).getSceneName());
            else
                holder.tvSceneName.setText(R.string.empty);
            holder.tvImgName.setVisibility(View.VISIBLE);
            if (mList.get(position).getFileName() != null)
                holder.tvImgName.setText(mList.get(position).getFileName());
            else
                holder.tvImgName.setText(R.string.empty);
            holder.tvHeight.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise only the first payload is read, as
        // a String, and a string matching none of the three names changes nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String payload = (String) payloads.get(0);
            // Download progress moves only the bar's value. It shows no percentage text and does
            // not change visibility.
            if (payload.equals("getThetaProgress")) {
                KLog.e("rowan test getThetaProgress");
                holder.mProgressBar.setProgress(mList.get(position).getGetProgress());
            } else if (payload.equals("uploadThetaProgress")) {
                KLog.e("rowan test uploadThetaProgress:" + mList.get(position).getUploadProgress());
                holder.mProgressBar.setProgress(mList.get(position).getUploadProgress());
                // For example, an upload progress of 42 puts the bar at 42 and the text at "42%".
                String strProgress = mList.get(position).getUploadProgress() + "%";
                holder.tvProgress.setText(strProgress);
                // Visibility is set only while the bar is hidden, so later progress updates of the
                // same upload skip it. Hiding the continue button keeps it from showing next to a
                // running upload.
                if (holder.mProgressBar.getVisibility() != View.VISIBLE) {
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.tvProgress.setVisibility(View.VISIBLE);
                    holder.btnContinueImg.setVisibility(View.GONE);
                }
            } else if (payload.equals("uploadThetaStart")) {
                KLog.e("rowan test uploadThetaStart");
                holder.mProgressBar.setProgress(mList.get(position).getUploadProgress());
                // The text always starts at "0%", while the bar takes whatever upload progress the
                // row holds.
                holder.tvProgress.setText("0%");
                if (holder.mProgressBar.getVisibility() != View.VISIBLE) {
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.tvProgress.setVisibility(View.VISIBLE);
                    holder.btnContinueImg.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        mOnItemClickListener = mListener;
    }


    /**
     * Finds every child view once per inflated layout, so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSceneName, tvImgName, tvHeight;
        ImageView okImg, hasTagImg, btnMarkImg, btnContinueImg, mImageView, btnDeleteImg, btnPreviewImg;
        ProgressBar mProgressBar;
        TextView tvProgress;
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

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener mOnCheckedChangedListener) {
        this.mOnCheckedChangedListener = mOnCheckedChangedListener;
    }

    /**
     * Downloads a row's remote file into the project's "thetas" folder and shows it when it
     * arrives. For project uid 17 and original file name "a.jpg", the target is
     * GetFileImg.PROJECT_PATH + "17/thetas/a.jpg". The builder comes from onBindViewHolder and is
     * reused for the final file load.
     */
    private void downloadImg(String projectUid, int position, ImageView image, ProgressBar progressBar, GlideImageConfig.Buidler builder) {
        if (mThetaDao == null) {
            mThetaDao = new ThetaDao();
        }
        final ImageRow row = mList.get(position);
        progressBar.setVisibility(View.VISIBLE);
        File dest = new File(GetFileImg.PROJECT_PATH + projectUid + "/thetas/" + mList.get(position).getOriginalFileName());
        // Called with the same uid and folder name as the target path, before the download starts.
        GetFileImg.creatFile(projectUid, "thetas");
        addDispose(
                Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    // Each callback outcome is turned into one string: the callback's value on
                    // success, "fail" or "notFound" otherwise. The emitter only emits values and
                    // never completes.
                    OssService.getInstance().syncGetFile(row.getDownloadName(), dest.getAbsolutePath(), new OSSDownloadCallback() {
                        @Override
                        public void onSuccess(String url) {
                            // The system photo refresh runs on the download thread, before the
                            // result reaches the main thread.
                            PicUtils.refreshSystemPhotos(context.getApplicationContext(), dest, row.getOriginalFileName());
                            emitter.onNext(url);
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
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // On "fail" or "notFound" only a toast is shown. The row keeps its
                            // loading flag and has no file path, so a later full bind tries the
                            // download again.
                            if (((String) result).equals("fail")) {
                                Toast.makeText(mActivity, "图片：" + row.getOriginalFileName() + "下载失败", Toast.LENGTH_LONG).show();
                            } else if (((String) result).equals("notFound")) {
                                Toast.makeText(mActivity, "图片：" + row.getOriginalFileName() + "未找到", Toast.LENGTH_LONG).show();
                            } else {
                                // The success string is stored as the row's file path and later
                                // loaded as a File, so it is treated as a local path. The row is
                                // marked not loading before it is written through ThetaDao.
                                row.setIsLoadingTheta(false);
                                row.setFilePath((String) result);
                                mThetaDao.updateTheta(row);
                                // Skips the image load when the holder has been recycled for
                                // another row, so that row never shows this file.
                                if (progressBar.getTag() == row) {
                                    mImageLoader.loadImage(context, builder.file(new File((String) result)).imageView(image).build());
                                }
                            }
                            // Runs after all three outcomes and hides the bar only while the
                            // holder still shows this row.
                            if (progressBar.getTag() == row) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }, throwable -> {
                            // Reached when the emitter reports an error, for example an exception
                            // thrown from syncGetFile. The user gets a toast and the row stays
                            // unchanged.
                            KLog.e(throwable);
                            Toast.makeText(mActivity, "图片：" + row.getOriginalFileName() + "下载出错", Toast.LENGTH_LONG).show();
                            if (progressBar.getTag() == row) {
                                progressBar.setVisibility(View.GONE);
                            }
                        })
        );
    }

    ///////////////////////////////////////////////////////////////////////////
    // RxJava 订阅管理
    ///////////////////////////////////////////////////////////////////////////

    private void addDispose(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * Clearing disposes every pending download, so their toasts, database updates and view changes
     * no longer run.
     */
    public void unDispose() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    /**
     * Receives the view that was tapped, the image or the preview button, so the receiver can tell
     * them apart by identity.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Fired only by a long press on the image of a loaded row. The listener always consumes the
     * event.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(boolean isChecked, int pos);
    }
}
