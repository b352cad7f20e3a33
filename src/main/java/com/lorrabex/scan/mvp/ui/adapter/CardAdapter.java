/*
 * Binds the image rows of a gallery, taking the first source each row has. The order is a local
 * file that exists, then in-memory thumbnail bytes, then a remote download name, and otherwise a
 * plain border drawable. A remote image is fetched by downloadImg on an io thread through the OSS
 * service into the project's thetas folder. The new path is saved to the row and the Theta store,
 * and the image is shown on the main thread if the holder still displays that row. Every download
 * is tracked in one CompositeDisposable so that stopGet can cancel the outstanding ones.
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
import com.lorrabex.scan.listen.OSSDownloadCallback;
import com.lorrabex.scan.oss.OssService;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.jess.arms.widget.imageloader.glide.GlideImageConfig;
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
 * 站点的 theta 照片卡片（画廊）：本地文件、缩略图，或从 OSS 下载到 项目/thetas/ 后显示；
 * 正在从相机取图时显示进度（payload 刷新进度）。
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {

    public interface ImgListener {
        void imgItemClick(ImageRow row, View view, int position);

        void imgItemLongClick(ImageRow row, int position);
    }

    private Context mContext;
    private List<ImageRow> mList;
    private ImageLoader mImageLoader;
    private String mProjectName;
    private ImgListener mListener;
    private Activity mActivity;
    /**
     * Stores the local path of each finished download, so the row keeps that path.
     */
    private ThetaDao mThetaDao = new ThetaDao();
    /**
     * Holds the downloads in flight. Each one removes itself when it finishes, so clearing the
     * container reaches only those still running.
     */
    private CompositeDisposable mDownloads = new CompositeDisposable();

    public CardAdapter(Context context, List<ImageRow> list, ImageLoader imageLoader, String projectName, ImgListener listener) {
        mContext = context;
        mList = list;
        mImageLoader = imageLoader;
        mProjectName = projectName;
        mListener = listener;
    }

    /**
     * Has to be set before any download fails, because the failure toast is shown with this
     * activity.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 停止未完成的下载
     */
    public void stopGet() {
        // clear disposes every tracked download but leaves the container usable, so later binds
        // can still start new downloads.
        mDownloads.clear();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        ImageRow row = mList.get(position);
        // The row is stored as the tag so that a finished download can check whether this holder
        // was rebound to another row in the meantime.
        holder.itemView.setTag(row);
        holder.name.setText(row.getOriginalFileName());
        holder.state.setText(row.isUpload() ? R.string.card_uploaded : R.string.card_not_uploaded);
        holder.progress.setProgress(row.getGetProgress());
        holder.progress.setVisibility(row.isLoadingTheta() ? View.VISIBLE : View.GONE);
        // The order of sources matters. A downloaded file wins over the thumbnail, so a row that
        // already has its file is not fetched again.
        if (row.getFilePath() != null && new File(row.getFilePath()).exists()) {
            mImageLoader.loadImage(mContext, GlideImageConfig.builder().file(new File(row.getFilePath())).imageView(holder.image).build());
        } else if (row.getThumbnail() != null) {
            mImageLoader.loadImage(mContext, GlideImageConfig.builder().bytes(row.getThumbnail()).imageView(holder.image).build());
        } else if (!TextUtils.isEmpty(row.getDownloadName())) {
            // Shows the border placeholder until the download started on the next line replaces
            // it.
            mImageLoader.loadImage(mContext, GlideImageConfig.builder().resources(R.drawable.border_white).imageView(holder.image).build());
            downloadImg(row, holder);
        } else {
            holder.image.setImageResource(R.drawable.border_white);
        }
        holder.itemView.setOnClickListener(v -> mListener.imgItemClick(row, v, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            mListener.imgItemLongClick(row, holder.getAdapterPosition());
            return true;
        });
    }

    /**
     * 带 payload 时只刷新取图进度
     */
    @Override
    public void onBindViewHolder(CardHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind. Any payload only makes the bar visible and
        // sets it from the row's current progress, leaving the image and text as they were.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setProgress(mList.get(position).getGetProgress());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void downloadImg(ImageRow row, CardHolder holder) {
        // Makes sure the project's thetas folder exists before the file, named after the row's
        // original file name, is written into it.
        GetFileImg.creatFile(mProjectName, "thetas");
        File file = new File(GetFileImg.PROJECT_PATH + mProjectName + "/thetas/" + row.getOriginalFileName());
        holder.progress.setVisibility(View.VISIBLE);
        // A one-slot array lets the doFinally lambda reach the Disposable that subscribe returns,
        // which a captured local variable could not be assigned to afterwards.
        Disposable[] task = new Disposable[1];
        // syncGetFile runs on the io thread. Each callback ends the stream with exactly one value:
        // the local path on success, or an empty string on failure or a missing file. This means
        // the subscriber needs no error path for those cases.
        task[0] = Observable.<String>create(e -> OssService.getInstance().syncGetFile(row.getDownloadName(), file.getAbsolutePath(),
                new OSSDownloadCallback() {
                    @Override
                    public void onSuccess(String localPath) {
                        row.setFilePath(localPath);
                        mThetaDao.updateTheta(row);
                        e.onNext(localPath);
                        e.onComplete();
                    }

                    @Override
                    public void onFailure(String msg) {
                        e.onNext("");
                        e.onComplete();
                    }

                    @Override
                    public void onFileNotFound() {
                        e.onNext("");
                        e.onComplete();
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mDownloads.delete(task[0]))
                .subscribe(path -> {
                    // The holder may have been recycled for another row during the download. The
                    // image is placed only if the tag is still this row, while the failure toast
                    // shows either way.
                    boolean bound = holder.itemView.getTag() == row;
                    if (bound) {
                        holder.progress.setVisibility(View.GONE);
                    }
                    if (path.isEmpty()) {
                        Toast.makeText(mActivity, "图片：" + row.getOriginalFileName() + "下载失败", Toast.LENGTH_SHORT).show();
                    } else if (bound) {
                        mImageLoader.loadImage(mContext, GlideImageConfig.builder().file(new File(path)).imageView(holder.image).build());
                    }
                }, Throwable::printStackTrace);
        // Added once subscribe has returned, so stopGet can cancel the download while it is
        // running.
        mDownloads.add(task[0]);
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView state;
        final ProgressBar progress;

        CardHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.card_img);
            name = itemView.findViewById(R.id.card_name);
            state = itemView.findViewById(R.id.card_state);
            progress = itemView.findViewById(R.id.card_progress);
        }
    }
}
