/*
 * Binds a list of ImageRow items to cards that show an image, status icons, scene and file names,
 * a height label and action buttons. Each click is passed to one of two listener interfaces
 * together with the view and the position. A row marked as loading shows only a blank placeholder
 * and a spinner. Any other row loads its local file or thumbnail bytes, or starts a download
 * through OssService that writes the saved path back into the row and ThetaDao. Download
 * subscriptions are kept in a CompositeDisposable that unDispose clears. Partial rebinds with a
 * string payload update only the progress bar and percentage text.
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
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.oss.OssService;
import com.lorrabex.scan.utils.PicUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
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
 * The adapter keeps the caller's list instance, so callers change mList in place and then notify.
 * Both listener fields must be set before a non-loading row is tapped, because the click lambdas
 * call them without a null check.
 */
public class FactoryOperationListAdapter extends RecyclerView.Adapter<FactoryOperationListAdapter.ViewHolder> {
    private Context context;
    private List<ImageRow> mList;
    private ImageLoader mImageLoader;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnCheckedChangedListener mOnCheckedChangedListener;
    private Activity mActivity;
    /**
     * Its project type decides whether the tag icon, mark button, note button and height label are
     * shown. Each of these is shown only when the type equals the master ordinal.
     */
    private FactoryProject mWorkingProject;
    /**
     * Compared with each row's save file name; a match enables the tag icon even when the row has
     * no tag.
     */
    private String mHeadImgName;

    private SimpleTarget mTarget;
    /**
     * Created on the first download and then reused for every later download.
     */
    private ThetaDao mThetaDao;

    /**
     * Holds every download subscription so that unDispose can dispose them together; addDispose
     * recreates it after unDispose has set it to null.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public FactoryOperationListAdapter(Context context, List<ImageRow> list, FactoryProject workingProject, ImageLoader imageLoader) {
        this.context = context;
        this.mImageLoader = imageLoader;
        this.mList = list;
        mWorkingProject = workingProject;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_factory_operation_list, parent
                , false);
        return new ViewHolder(view);
    }

    /**
     * Clears the Glide request held in mTarget and drops the reference; it does nothing when no
     * target is held.
     */
    public void stopGet() {
        if (mTarget != null) {
            Glide.clear(mTarget);
            mTarget = null;
        }
    }

    /**
     * Used as the context for the toasts that downloads raise, so it must be set before any
     * download reports back.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Read only while binding, so shown rows keep the old state until they are rebound.
     */
    public void setHeadImg(String headImg) {
        mHeadImgName = headImg;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //监听必须写在 bind方法中，否则选择编辑标签后，更改不能作用到此view上
        GlideImageConfig.Buidler configBuilder = GlideImageConfig.builder();
        // The row object is tagged on the image view so that download callbacks can compare the
        // tag by identity and tell whether the recycled holder still shows the same row.
        holder.mImageView.setTag(R.id.imageView, mList.get(position));
        // Loading rows clear the click listeners and hide every control, so a recycled holder
        // keeps neither the buttons nor the clicks of the row it showed before.
        if (mList.get(position).isLoadingTheta()) {
            //正在加载图片
            int resource = R.drawable.border_white;
            configBuilder.resources(resource);
            mImageLoader.loadImage(context, configBuilder.imageView(holder.mImageView).build());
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
            //下载过完成或者本地拍摄的
            if (!mList.get(position).getIsOssUpdate() && (position == 0 || mList.get(position - 1).getIsOssUpdate())) {
                //当前图片未上传且前一张已上传时显示继续上传按钮
                holder.btnContinueImg.setVisibility(View.VISIBLE);
            } else {
                // Example with upload flags true, false, false: only position 1 shows the button,
                // because its predecessor is uploaded and position 2's is not. Position 0 shows it
                // whenever its own flag is false.
                holder.btnContinueImg.setVisibility(View.GONE);
            }
            // Hidden on every bind; downloadImg shows the spinner again when it starts a download.
            holder.mProgressBar.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.GONE);
            // Image source order is local file, then thumbnail bytes, then download by name. Without
            // a file or thumbnail the blank placeholder is loaded first.
            if (mList.get(position).getFilePath() != null) {
                configBuilder.file(new File((mList.get(position).getFilePath())));
                mImageLoader.loadImage(context, configBuilder.imageView(holder.mImageView).build());
            } else if (mList.get(position).getThumbnail() != null) {
                configBuilder.bytes(mList.get(position).getThumbnail());
                mImageLoader.loadImage(context, configBuilder.imageView(holder.mImageView).build());
            } else {
                // Uses a fresh builder for the placeholder, so configBuilder stays free of a
                // source and downloadImg can later add the downloaded file to it.
                mImageLoader.loadImage(context, GlideImageConfig.builder().resources(R.drawable.border_white).imageView(holder.mImageView).build());
                if (!TextUtils.isEmpty(mList.get(position).getDownloadName())) {
                    downloadImg(String.valueOf(mList.get(position).getProjectUid()), position, holder.mImageView, holder.mProgressBar,
                            configBuilder);
                }
            }
            // Every listener captures the position from bind time and passes the tapped view, so
            // the caller tells controls apart by the view.
            holder.mImageView.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.mImageView,
                    position));
            holder.mImageView.setOnLongClickListener(v -> {
                mOnItemLongClickListener.onItemLongClick(holder.mImageView, position);
                return true;
            });
            // Long presses on the mark, delete, preview and continue buttons are reported as plain
            // clicks. Long presses on the image, scene name and note go to the long-click
            // listener.
            holder.btnMarkImg.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.btnMarkImg,
                    position));
            holder.btnMarkImg.setOnLongClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.btnMarkImg, position);
                return true;
            });
            holder.btnDeleteImg.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.btnDeleteImg,
                    position));
            holder.btnDeleteImg.setOnLongClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.btnDeleteImg, position);
                return true;
            });
            holder.btnPreviewImg.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.btnPreviewImg,
                    position));
            holder.btnPreviewImg.setOnLongClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.btnPreviewImg, position);
                return true;
            });
            holder.tvSceneName.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.tvSceneName,
                    position));
            holder.tvSceneName.setOnLongClickListener(v -> {
                mOnItemLongClickListener.onItemLongClick(holder.tvSceneName, position);
                return true;
            });
            holder.btnContinueImg.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.btnContinueImg,
                    position));
            holder.btnContinueImg.setOnLongClickListener(v -> {
                mOnItemClickListener.onItemClick(holder.btnContinueImg, position);
                return true;
            });
            holder.btnNote.setOnClickListener(v -> mOnItemClickListener.onItemClick(holder.btnNote,
                    position));
            holder.btnNote.setOnLongClickListener(v -> {
                mOnItemLongClickListener.onItemLongClick(holder.btnNote, position);
                return true;
            });

            // The enabled state carries the upload flag, so the icon's look can differ between
            // uploaded and not-uploaded rows.
            holder.okImg.setEnabled(mList.get(position).getIsOssUpdate());
            holder.okImg.setVisibility(View.VISIBLE);
            if (mWorkingProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
                // When the row has no tag, getSaveFileName() is dereferenced, so it must not be
                // null for master projects.
                holder.hasTagImg.setEnabled(mList.get(position).getHasTag() || mList.get(position)
                        .getSaveFileName()
                        .equals(mHeadImgName));
                holder.hasTagImg.setVisibility(View.VISIBLE);
                holder.btnMarkImg.setVisibility(View.VISIBLE);
            } else {
                holder.hasTagImg.setVisibility(View.GONE);
                holder.btnMarkImg.setVisibility(View.GONE);
            }

            holder.btnPreviewImg.setVisibility(View.VISIBLE);
            holder.btnDeleteImg.setVisibility(View.VISIBLE);

            if (mWorkingProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
                if (mList.get(position).getNote() != null) {
                    // A non-null note is shown as text on the filled background. A null note shows
                    // the empty string on the plain background.
                    holder.btnNote.setBackgroundResource(R.drawable.bg_note_img);
                    holder.btnNote.setText(mList.get(position).getNote());
                } else {
                    holder.btnNote.setBackgroundResource(R.drawable.note_img);
                    holder.btnNote.setText(R.string.empty);
                }
                holder.btnNote.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the note button's space in the layout for
                // non-master projects.
                holder.btnNote.setVisibility(View.INVISIBLE);
            }
            holder.tvSceneName.setVisibility(View.VISIBLE);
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
            if (mWorkingProject.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
                if (mList.get(position).getHeight() != null) {
                    // The height text "1500" shows the indoor string and "1700" the outdoor
                    // string. Any other value is shown as it is; for example "1600" displays
                    // "1600".
                    if (mList.get(position).getHeight().equals("1500")) {
                        holder.tvHeight.setText(R.string.indoor);
                    } else if (mList.get(position).getHeight().equals("1700")) {
                        holder.tvHeight.setText(R.string.outdoor);
                    } else {
                        holder.tvHeight.setText(mList.get(position).getHeight());
                    }
                    holder.tvHeight.setVisibility(View.VISIBLE);
                } else
                    holder.tvHeight.setVisibility(View.GONE);
            } else {
                holder.tvHeight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty payload list does a full bind. Otherwise only the first payload is read, and it is
     * cast to String, so a payload of another type throws ClassCastException. Unknown strings
     * change nothing.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String update = (String) payloads.get(0);
            // Only the bar's value is set here; its visibility comes from the loading state set by
            // the full bind.
            if (update.equals("getThetaProgress")) {
                KLog.e("zachary test getThetaProgress");
                //------下载THETA进度
                holder.mProgressBar.setProgress(mList.get(position)
                        .getGetProgress());
            } else if (update.equals("uploadThetaProgress")) {
                KLog.e("zachary test uploadThetaProgress:" + mList.get(position)
                        .getUploadProgress());
                //------上传THETA进度
                holder.mProgressBar.setProgress(mList.get(position)
                        .getUploadProgress());
                // An upload progress of 42 becomes the text "42%".
                String tempProgress = mList.get(position)
                        .getUploadProgress() + "%";
                holder.tvProgress.setText(tempProgress);
                // Only the first upload payload, while the bar is still hidden, reveals the bar
                // and the text and hides the continue button. Later payloads skip this block.
                if (holder.mProgressBar.getVisibility() != View.VISIBLE) {
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.tvProgress.setVisibility(View.VISIBLE);
                    holder.btnContinueImg.setVisibility(View.GONE);
                }
            } else if (update.equals("uploadThetaStart")) {
                //------上传THETA进度
                KLog.e("zachary test uploadThetaStart");
                holder.mProgressBar.setProgress(mList.get(position)
                        .getUploadProgress());
                // The text is reset to "0%" directly, while the bar takes whatever upload progress
                // the row holds.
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
     * Looks up each view once by id, so binds reuse the fields instead of searching the layout
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSceneName, tvImgName, tvHeight;
        ImageView okImg, hasTagImg, btnMarkImg, mImageView, btnDeleteImg, btnPreviewImg, btnContinueImg;
        Button btnNote;
        ProgressBar mProgressBar;
        TextView tvProgress;

        ViewHolder(View view) {
            super(view);
            tvSceneName = view.findViewById(R.id.tv_scene_name);
            tvImgName = view.findViewById(R.id.tv_img_name);
            tvHeight = view.findViewById(R.id.tv_height);
            okImg = view.findViewById(R.id.is_ok);
            hasTagImg = view.findViewById(R.id.has_tag);
            btnMarkImg = view.findViewById(R.id.btn_mark);
            mProgressBar = view.findViewById(R.id.thumb_progress_bar);
            tvProgress = view.findViewById(R.id.tv_progress);
            btnContinueImg = view.findViewById(R.id.btn_continue);
            mImageView = view.findViewById(R.id.imageView);
            btnDeleteImg = view.findViewById(R.id.btn_delete);
            btnPreviewImg = view.findViewById(R.id.btn_preview);
            btnNote = view.findViewById(R.id.btn_note);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        mOnCheckedChangedListener = listener;
    }

    public interface OnCheckedChangedListener {
        void onCheckedChanged(boolean isChecked, int position);
    }

    /**
     * The view argument is the control that was long-pressed: the image, the scene name or the
     * note button.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * The view argument identifies which control was tapped, for example the delete or continue
     * button, so one callback serves all of them.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 下载theta影像
     *
     * @param position
     */
    private void downloadImg(String projectUid, int position, ImageView view, ProgressBar progressBar,
                             GlideImageConfig.Buidler configBuilder) {
        if (mThetaDao == null) {
            mThetaDao = new ThetaDao();
        }
        // The spinner stays visible until the subscriber hides it, and it does so only if the
        // holder still shows this row.
        progressBar.setVisibility(View.VISIBLE);
        ImageRow imageRow = mList.get(position);
        File file;
        // The target is PROJECT_PATH followed by the uid, "/thetas/" and the original file name.
        // For example, uid 12 and name a.jpg give PROJECT_PATH + "12/thetas/a.jpg".
        file = new File(GetFileImg.PROJECT_PATH + projectUid + "/" + "thetas" + "/" + mList.get(position)
                .getOriginalFileName());
        // Makes sure the thetas folder of the project exists before the download writes into it.
        GetFileImg.creatFile(projectUid, "thetas");
        // syncGetFile is subscribed on the io scheduler, and the result is handled on the main
        // thread. The row is taken when the download starts, so later changes to the list do not
        // redirect the result. The emitter only sends onNext and never completes.
        addDispose(Observable.create(e -> OssService.getInstance()
                .syncGetFile(imageRow.getDownloadName()
                        , file.getAbsolutePath()
                        , new OSSDownloadCallback() {
                            @Override
                            public void onSuccess(String url) {
                                // On success the row is marked as not loading, takes the reported
                                // path and is saved through ThetaDao before the path is emitted. A
                                // later full bind of this row therefore loads the file instead of
                                // downloading again.
                                imageRow.setIsLoadingTheta(false);
                                imageRow.setFilePath(url);
                                mThetaDao.updateTheta(imageRow);
                                PicUtils.refreshSystemPhotos(context.getApplicationContext(),
                                        file, imageRow.getOriginalFileName());
                                e.onNext(url);
                            }

                            @Override
                            public void onFailure(String msg) {
                                KLog.e("onFailure:" + msg);
                                // Failures are emitted as the marker strings "fail" and "notFound"
                                // rather than as errors, so the subscriber handles them as
                                // ordinary values.
                                e.onNext("fail");
                            }

                            @Override
                            public void onFileNotFound() {
                                e.onNext("notFound");
                            }
                        }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    String result = (String) o;
                    // Toasts are shown whether or not the holder still shows this row, because
                    // they name the file instead of pointing at a card.
                    if (result.equals("fail")) {
                        Toast.makeText(mActivity, "图片：" + imageRow
                                .getOriginalFileName() + "下载失败", Toast.LENGTH_LONG)
                                .show();
                    } else if (result.equals("notFound")) {
                        Toast.makeText(mActivity, "图片：" + imageRow
                                .getOriginalFileName() + "未找到", Toast.LENGTH_LONG)
                                .show();
                    } else if (view.getTag(R.id.imageView) == imageRow) {
                        // Reuses the builder from bind and loads the new file only if the recycled
                        // view still carries this row's tag.
                        mImageLoader.loadImage(context, configBuilder.file(new File(result))
                                .imageView(view)
                                .build());
                    }
                    // Runs after a success and after either reported failure, while the holder
                    // still shows this row.
                    if (view.getTag(R.id.imageView) == imageRow) {
                        progressBar.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    // Reached when syncGetFile or the callback code throws inside create; the
                    // spinner is hidden only for the same row, and an error toast is always shown.
                    KLog.e(throwable);
                    if (view.getTag(R.id.imageView) == imageRow) {
                        progressBar.setVisibility(View.GONE);
                    }
                    Toast.makeText(mActivity, "图片：" + imageRow
                            .getOriginalFileName() + "下载出错", Toast.LENGTH_LONG)
                            .show();
                }));
    }

    private void addDispose(Disposable disposable) {
        //管理订阅者者
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * Disposes every tracked download so that its result no longer reaches the views. Call it when
     * the host screen goes away.
     */
    public void unDispose() {
        //解除订阅
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
            //可以不写，clear并没有置空
            mCompositeDisposable = null;
        }
    }
}
