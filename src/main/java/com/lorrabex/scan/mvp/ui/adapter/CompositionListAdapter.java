/*
 * Shows a list of image rows, each with a thumbnail, a file name, a scene name, an upload status
 * icon and delete, preview and continue buttons. A full bind takes the picture from a local file
 * path first, then from thumbnail bytes. Failing both, it shows a placeholder and calls
 * downloadImg, which fetches the original from OSS and writes the path back into the row and
 * ThetaDao. Partial binds with a String payload only move progress bars for fetching and
 * uploading. Downloads run on the io scheduler and report on the main thread; a
 * CompositeDisposable and a set of in-flight names track them, and unDispose clears both.
 * setActivity must be called before a download can fail, because the failure toasts use that
 * activity.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Taps and long presses go out through the two listener fields, always with the position captured
 * when the row was bound.
 */
public class CompositionListAdapter extends RecyclerView.Adapter<CompositionListAdapter.ViewHolder> {

    private ImageLoader mImageLoader;//用来加载图片的
    private OnItemClickListener mOnItemClickListener;//单击监听
    private OnItemLongClickListener mOnItemLongClickListener;// 长按监听
    /**
     * The caller's list, kept by reference and read on every bind; rows changed elsewhere show
     * only after a notify call.
     */
    private List<ImageRow> mList;
    private Context context;
    /**
     * Context for the download failure toasts; it stays null until setActivity is called.
     */
    private Activity mActivity;

    /**
     * Holds every download subscription so unDispose can cancel them all; after unDispose nulls
     * it, addDispose makes a new one on the next download.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private FactoryProject mWorkingProject;
    /**
     * Created lazily by the first download, then reused to save each downloaded path.
     */
    private ThetaDao mThetaDao;
    /**
     * Download names with a request in flight; binds and the result callbacks are the only users,
     * and both run on the main thread.
     */
    private final Set<String> mDownloading = new HashSet<>();

    public CompositionListAdapter(Context context, List<ImageRow> list, FactoryProject project, ImageLoader imageLoader) {
        this.context = context;
        this.mImageLoader = imageLoader;
        this.mList = list;
        this.mWorkingProject = project;

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public CompositionListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_composition_list, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // Listeners use the position captured at bind time. A row shifted by inserts or removals
        // reports its new index only after it is rebound.
        final int position = i;
        GlideImageConfig.Buidler config = GlideImageConfig.builder();
        // Tags the image view with the row object, so a download that finishes later can tell by
        // identity whether the recycled view still shows this row.
        holder.mImageView.setTag(R.id.imageView, mList.get(position));
        // A row that is still being fetched shows only the placeholder and the progress bar, and
        // its image loses its click and long-click listeners, so it can't be opened while loading.
        if (mList.get(position).isLoadingTheta()) {
            config.resources(R.drawable.border_white);
            mImageLoader.loadImage(context, config.imageView(holder.mImageView).build());
            holder.okImg.setVisibility(View.GONE);
            holder.tvImgName.setVisibility(View.GONE);
            holder.btnPreviewImg.setVisibility(View.GONE);
            holder.btnDeleteImg.setVisibility(View.GONE);
            holder.btnContinueImg.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.tvProgress.setVisibility(View.GONE);
            holder.tvSceneName.setVisibility(View.GONE);
            holder.mImageView.setOnClickListener(null);
            holder.mImageView.setOnLongClickListener(null);
        } else {
            // Continue appears on a row that is not yet uploaded only when it is row 0 or the row
            // before it is uploaded, so it marks where each run of pending rows begins. With
            // upload flags [true, true, false, false] it shows only at index 2; with [true, false,
            // true, false] it shows at 1 and 3.
            if (mList.get(position).getIsOssUpdate()) {
                holder.btnContinueImg.setVisibility(View.GONE);
            } else {

                if (position == 0 || mList.get(position - 1).getIsOssUpdate()) {
                    holder.btnContinueImg.setVisibility(View.VISIBLE);
                } else {
                    holder.btnContinueImg.setVisibility(View.GONE);
                }

            }
            // Hides any bar and percent text left on a recycled holder by an earlier upload
            // payload.
            holder.mProgressBar.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.GONE);
            // With no file path and no thumbnail, the row keeps the placeholder; a download starts
            // only when it also has a non-empty download name.
            if (mList.get(position).getFilePath() != null) {
                config.file(new File(mList.get(position).getFilePath()));
                mImageLoader.loadImage(context, config.imageView(holder.mImageView).build());
            } else if (mList.get(position).getThumbnail() != null) {
                config.bytes(mList.get(position).getThumbnail());
                mImageLoader.loadImage(context, config.imageView(holder.mImageView).build());
            } else {
                mImageLoader.loadImage(context, GlideImageConfig.builder().resources(R.drawable.border_white).imageView(holder.mImageView).build());
                // download from oss
                if (!TextUtils.isEmpty(mList.get(position).getDownloadName())) {
                    // The project uid is turned into a string and becomes the folder under
                    // PROJECT_PATH.
                    downloadImg(mList.get(position).getProjectUid() + "", position, holder.mImageView, holder.mProgressBar, config);
                }
            }
            // These listeners call mOnItemClickListener and mOnItemLongClickListener without a
            // null check, so both must be set before any loaded row can be tapped.
            holder.mImageView.setOnClickListener((v) -> {
                mOnItemClickListener.onItemClick(holder.mImageView, position);
            });
            holder.mImageView.setOnLongClickListener((v) -> {
                mOnItemLongClickListener.onItemLongClick(holder.mImageView, position);
                return true;

            });

            holder.btnDeleteImg.setOnClickListener((v) -> {
                mOnItemClickListener.onItemClick(holder.btnDeleteImg, position);
            });
            // Long presses on the delete, preview and continue buttons go to the click listener,
            // not the long-click one; only the image and the scene name report long clicks.
            holder.btnDeleteImg.setOnLongClickListener((v) -> {
                mOnItemClickListener.onItemClick(holder.btnDeleteImg, position);
                return true;

            });
            holder.btnPreviewImg.setOnClickListener((v) -> {
                mOnItemClickListener.onItemClick(holder.btnPreviewImg, position);
            });
            holder.btnPreviewImg.setOnLongClickListener((v) -> {
                mOnItemClickListener.onItemClick(holder.btnPreviewImg, position);
                return true;

            });
            holder.btnContinueImg.setOnClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.btnContinueImg, position);
            });
            holder.btnContinueImg.setOnLongClickListener((v) -> {
                mOnItemClickListener.onItemClick(holder.btnContinueImg, position);
                return true;

            });
            holder.tvSceneName.setOnClickListener((v) -> {
                mOnItemClickListener.onItemClick(holder.tvSceneName, position);
            });
            holder.tvSceneName.setOnLongClickListener((v) -> {
                mOnItemLongClickListener.onItemLongClick(holder.tvSceneName, position);
                return true;
            });
            // The status icon is shown for every loaded row, but it is enabled only once the row
            // is uploaded.
            holder.okImg.setEnabled(mList.get(position).getIsOssUpdate());
            holder.okImg.setVisibility(View.VISIBLE);
            // Preview stays hidden in both branches of a full bind.
            holder.btnPreviewImg.setVisibility(View.GONE);
            holder.btnDeleteImg.setVisibility(View.VISIBLE);
            holder.tvImgName.setVisibility(View.VISIBLE);
            // A null name shows R.string.empty, so a recycled holder never keeps the previous
            // row's text.
            if (mList.get(position).getFileName() != null) {
                holder.tvImgName.setText(mList.get(position).getFileName());
            } else {
                holder.tvImgName.setText(R.string.empty);
            }
            holder.tvSceneName.setVisibility(View.VISIBLE);
            if (mList.get(position).getSceneName() != null) {

                holder.tvSceneName.setText(mList.get(position).getSceneName());
            } else {
                holder.tvSceneName.setText(R.string.empty);
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // With no payload this is a full rebind. Otherwise only the first payload is read, and it
        // must be a String; unknown tags change nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String tag = (String) payloads.get(0);
            if (tag.equals("getThetaProgress")) {
                KLog.e("zachary test getThetaProgress");
                // Fetch progress only moves the bar; the loading branch of the full bind has
                // already shown the bar and hidden the percent text.
                holder.mProgressBar.setProgress(mList.get(position).getGetProgress());
            } else if (tag.equals("uploadThetaProgress")) {
                KLog.e("zachary test uploadThetaProgress:" + mList.get(position).getUploadProgress());
                holder.mProgressBar.setProgress(mList.get(position).getUploadProgress());
                String text = mList.get(position).getUploadProgress() + "%";
                holder.tvProgress.setText(text);
                // The first upload update after a full bind reveals the bar and percent text and
                // hides continue for the rest of the upload.
                if (holder.mProgressBar.getVisibility() != View.VISIBLE) {
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.tvProgress.setVisibility(View.VISIBLE);
                    holder.btnContinueImg.setVisibility(View.GONE);
                }

            } else if (tag.equals("uploadThetaStart")) {
                KLog.e("zachary test uploadThetaStart");
                // Starts the upload display: the bar takes the row's current upload progress, and
                // the text is reset to 0%.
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
     * Receives taps on the image, the buttons and the scene name, and also long presses on the
     * three buttons.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Downloads the row's original file from OSS to PROJECT_PATH + path + "/thetas/" + original
     * name. It then marks the row loaded, stores the path in the row and the database, and loads
     * the image into the given view if that view still shows the row.
     */
    private void downloadImg(String path, int position, ImageView mImageView, ProgressBar mProgressBar, GlideImageConfig.Buidler config) {
        if (mThetaDao == null) {
            mThetaDao = new ThetaDao();
        }
        ImageRow row = mList.get(position);
        // Set.add returns false when the name is already in flight, so scrolling back to the row
        // or rebinding it does not start a second download.
        if (!mDownloading.add(row.getDownloadName())) {
            return;
        }
        // Shows this holder's bar; the result callbacks hide it only if the view still shows the
        // same row.
        mProgressBar.setVisibility(View.VISIBLE);
        // The target uses the row's original file name; for example, path "42" gives PROJECT_PATH
        // + "42/thetas/" + that name.
        File file = new File(GetFileImg.PROJECT_PATH + path + "/" + "thetas" + "/" + mList.get(position).getOriginalFileName());
        GetFileImg.creatFile(path, "thetas");

        // The OSS callback turns each outcome into one emitted string: the success message, or the
        // markers "fail" and "notFound".
        addDispose(Observable.create(e -> {
            OssService.getInstance().syncGetFile(row.getDownloadName(), file.getAbsolutePath(), new OSSDownloadCallback() {
                @Override
                public void onSuccess(String message) {
                    // The row and database are updated on the main thread when the result
                    // arrives, so a later rebind takes the local-file branch instead of
                    // downloading again.
                    PicUtils.refreshSystemPhotos(context.getApplicationContext(), file, row.getOriginalFileName());
                    // The message emitted here is used later as the local file path of the row.
                    e.onNext(message);
                }

                @Override
                public void onFailure(String message) {
                    KLog.e("onFailure:" + message);
                    e.onNext("fail");
                }

                @Override
                public void onFileNotFound() {
                    e.onNext("notFound");
                }

            });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The name is freed before the result is checked, so a failed or missing file
                    // can be requested again on the row's next bind.
                    mDownloading.remove(row.getDownloadName());
                    if (result.equals("fail")) {
                        Toast.makeText(mActivity, "图片：" + row.getOriginalFileName() + "下载失败", Toast.LENGTH_LONG).show();
                    } else if (result.equals("notFound")) {
                        Toast.makeText(mActivity, "图片：" + row.getOriginalFileName() + "未找到", Toast.LENGTH_LONG).show();
                    } else {
                        // On failure or not-found the row is left unchanged, so it stays without a
                        // file and shows the placeholder again.
                        row.setIsLoadingTheta(false);
                        row.setFilePath((String) result);
                        mThetaDao.updateTheta(row);
                        // The same row object in the tag means the view was not recycled to
                        // another row, so the saved file can load straight into it.
                        if (mImageView.getTag(R.id.imageView) == row) {
                            config.file(new File((String) result));
                            mImageLoader.loadImage(context, config.imageView(mImageView).build());
                        } else {
                            // the view now shows another row; a rebind loads the saved file
                            notifyDataSetChanged();
                        }
                    }
                    if (mImageView.getTag(R.id.imageView) == row) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    // An error thrown by the download frees the name as well and leaves the row's
                    // fields unchanged.
                    mDownloading.remove(row.getDownloadName());
                    KLog.e(throwable);
                    Toast.makeText(mActivity, "图片：" + row.getOriginalFileName() + "下载出错", Toast.LENGTH_LONG).show();
                    if (mImageView.getTag(R.id.imageView) == row) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * 单击事件监听器
     */
    public interface OnItemClickListener {
        /**
         * position is the index captured at bind time, not read again when the tap happens.
         */
        void onItemClick(View view, int position);
    }

    /**
     * 长按事件监听器
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }


    /**
     * Looks up each child view once by id, when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvImgName;
        TextView tvSceneName;
        ProgressBar mProgressBar;
        TextView tvProgress;
        ImageView btnContinueImg;
        ImageView mImageView;
        ImageView btnDeleteImg;
        ImageView btnPreviewImg;
        ImageView okImg;

        ViewHolder(View view) {
            super(view);
            tvImgName = (TextView) view.findViewById(R.id.tv_img_name);
            okImg = (ImageView) view.findViewById(R.id.is_ok);
            mProgressBar = (ProgressBar) view.findViewById(R.id.thumb_progress_bar);
            tvProgress = (TextView) view.findViewById(R.id.tv_progress);
            btnContinueImg = (ImageView) view.findViewById(R.id.btn_continue);
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            btnDeleteImg = (ImageView) view.findViewById(R.id.btn_delete);
            btnPreviewImg = (ImageView) view.findViewById(R.id.btn_preview);
            tvSceneName = (TextView) view.findViewById(R.id.tv_scene_name);
        }
    }

    /**
     * 添加到取消订阅
     *
     * @param d Disposable
     */
    private void addDispose(Disposable d) {
        // Recreates the container after unDispose, so an adapter that is used again can still
        // start downloads.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(d);
    }

    /**
     * 取消订阅
     */
    public void unDispose() {
        // Cancels every pending download and forgets the in-flight names; cancelled results are
        // never delivered, so those rows keep no file until a later bind downloads them again.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
        mDownloading.clear();
    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(boolean isChecked, int position);
    }
}
