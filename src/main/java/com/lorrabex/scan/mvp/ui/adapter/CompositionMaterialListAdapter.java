/*
 * Shows a fixed array of material slots, where a null slot is an empty place to fill and a
 * non-null slot holds an ImageRow. Empty slots show a panel whose shooting and import controls
 * report through onMaterialItemClick. Filled slots show a thumbnail, a name and shoot, import and
 * delete buttons; while loading, they show a placeholder with a progress bar instead. Listeners
 * are read at bind time, so they must be set before rows bind to reach those rows. A
 * "getThetaProgress" payload updates only the progress bar.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrabex.scan.R;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.jess.arms.widget.imageloader.glide.GlideImageConfig;
import com.socks.library.KLog;
import com.jalnevo.bean.ImageRow;

import java.io.File;
import java.util.List;

public class CompositionMaterialListAdapter extends RecyclerView.Adapter<CompositionMaterialListAdapter.ViewHolder> {

    private ImageLoader mImageLoader;//用来加载图片的
    private OnItemClickListener mOnItemClickListener;//单击监听
    private OnItemLongClickListener mOnItemLongClickListener;// 长按监听
    /**
     * Kept by reference; its length fixes the item count, its nulls mark empty slots, and a null
     * array gives zero items.
     */
    private ImageRow[] mList;
    private OnCheckedChangedListener mOnCheckedChangedListener;

    private Context context;

    public CompositionMaterialListAdapter(Context context, ImageRow[] list, ImageLoader imageLoader) {
        this.context = context;
        this.mImageLoader = imageLoader;
        this.mList = list;


    }

    @Override
    public CompositionMaterialListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_composition_material_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {

        return null == mList ? 0 : mList.length;
    }

    @Override
    public void onBindViewHolder(CompositionMaterialListAdapter.ViewHolder vh, int i) {

        final int position = i;
        GlideImageConfig.Buidler config = GlideImageConfig.builder();
        // Null slot: the content frame is hidden and the get-photo panel is shown, and both of its
        // controls pass the slot's position.
        if (mList[position] == null) {
            vh.rlContent.setVisibility(View.GONE);
            vh.llGetPhoto.setVisibility(View.VISIBLE);
            // Listeners are attached only if one is present at bind time; a listener set later
            // reaches these views only after a rebind.
            if (mOnItemClickListener != null) {
                vh.ivShooting.setOnClickListener(v -> mOnItemClickListener.onMaterialItemClick(v, position));
                vh.tvImport.setOnClickListener(v -> mOnItemClickListener.onMaterialItemClick(v, position));
            }
        } else {
            // Loading slot: the placeholder image and the progress bar are shown, and every action
            // button, the name and the percent text are hidden.
            if (mList[position].isLoadingTheta()) {

                config.resources(R.drawable.border_white);
                mImageLoader.loadImage(context, config.imageView(vh.mImageView).build());
                vh.tvImgName.setVisibility(View.GONE);

                vh.btnShoot.setVisibility(View.GONE);
                vh.btnImport.setVisibility(View.GONE);
                vh.btnDeleteImg.setVisibility(View.GONE);
                vh.mProgressBar.setVisibility(View.VISIBLE);
                vh.tvProgress.setVisibility(View.GONE);
                vh.llGetPhoto.setVisibility(View.GONE);
                vh.rlContent.setVisibility(View.VISIBLE);

            } else {
                // Every visibility is set again, because a recycled holder may last have shown the
                // empty panel or the loading state.
                vh.llGetPhoto.setVisibility(View.GONE);
                vh.rlContent.setVisibility(View.VISIBLE);
                vh.mProgressBar.setVisibility(View.GONE);
                vh.tvProgress.setVisibility(View.GONE);

                vh.btnShoot.setVisibility(View.VISIBLE);
                vh.btnImport.setVisibility(View.VISIBLE);
                vh.btnDeleteImg.setVisibility(View.VISIBLE);
                vh.tvImgName.setVisibility(View.VISIBLE);
                // A file path wins over thumbnail bytes. With neither, the placeholder is shown.
                if (mList[position].getFilePath() != null) {
                    config.file(new File(mList[position].getFilePath()));
                    mImageLoader.loadImage(context, config.imageView(vh.mImageView).build());
                } else if (mList[position].getThumbnail() != null) {
                    config.bytes(mList[position].getThumbnail());
                    mImageLoader.loadImage(context, config.imageView(vh.mImageView).build());
                } else {
                    config.resources(R.drawable.border_white);
                    mImageLoader.loadImage(context, config.imageView(vh.mImageView).build());
                }

                if (mList[position].getFileName() != null) {
                    vh.tvImgName.setText(mList[position].getFileName());
                } else {
                    vh.tvImgName.setText(R.string.empty);
                }
                // One click callback serves the image, delete, shoot and import, and it receives
                // the tapped view itself, so the receiver tells them apart by that view.
                if (null != mOnItemClickListener) {

                    vh.mImageView.setOnClickListener((v) -> {
                        mOnItemClickListener.onMaterialItemClick(v, position);
                    });

                    vh.btnDeleteImg.setOnClickListener((v) -> {
                        mOnItemClickListener.onMaterialItemClick(v, position);
                    });

                    vh.btnShoot.setOnClickListener((v) -> {
                        mOnItemClickListener.onMaterialItemClick(v, position);
                    });
                    vh.btnImport.setOnClickListener((v) -> {
                        mOnItemClickListener.onMaterialItemClick(v, position);
                    });

                }
                // Long presses are reported only for the image and the delete button.
                if (null != mOnItemLongClickListener) {

                    vh.mImageView.setOnLongClickListener(v -> {
                        mOnItemLongClickListener.onMaterialItemLongClick(vh.mImageView, position);
                        return true;
                    });

                    vh.btnDeleteImg.setOnLongClickListener(v -> {
                        mOnItemLongClickListener.onMaterialItemLongClick(vh.btnDeleteImg, position);
                        return true;

                    });
                }

            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is read, and it must be a String; other tags are ignored. The
        // "getThetaProgress" tag needs a non-null slot at that position.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String tag = (String) payloads.get(0);
            if (tag.equals("getThetaProgress")) {
                KLog.e("zachary test getThetaProgress");
                holder.mProgressBar.setProgress(mList[position].getGetProgress());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.mOnCheckedChangedListener = onCheckedChangedListener;
    }

    /**
     * 单击事件监听器
     */
    public interface OnItemClickListener {
        /**
         * position is the slot's index in the array, captured when the row was bound.
         */
        void onMaterialItemClick(View view, int position);
    }

    /**
     * 长按事件监听器
     */
    public interface OnItemLongClickListener {

        void onMaterialItemLongClick(View view, int position);
    }

    /**
     * rlContent holds the views of a filled slot and llGetPhoto holds the empty-slot panel; every
     * bind shows exactly one of the two.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvImgName;

        ProgressBar mProgressBar;
        TextView tvProgress;

        ImageView btnShoot;
        TextView btnImport;
        ImageView mImageView;
        ImageView btnDeleteImg;
        FrameLayout rlContent;
        LinearLayout llGetPhoto;
        ImageView ivShooting;
        TextView tvImport;


        ViewHolder(View view) {
            super(view);
            tvImgName = (TextView) view.findViewById(R.id.tv_img_name);

            mProgressBar = (ProgressBar) view.findViewById(R.id.thumb_progress_bar);
            tvProgress = (TextView) view.findViewById(R.id.tv_progress);

            mImageView = (ImageView) view.findViewById(R.id.imageView);
            btnDeleteImg = (ImageView) view.findViewById(R.id.btn_delete);
            btnShoot = (ImageView) view.findViewById(R.id.btn_shoot);
            rlContent = (FrameLayout) view.findViewById(R.id.rl_content);
            ivShooting = (ImageView) view.findViewById(R.id.iv_shooting);
            btnImport = (TextView) view.findViewById(R.id.btn_import);
            tvImport = (TextView) view.findViewById(R.id.tv_import);
            llGetPhoto = (LinearLayout) view.findViewById(R.id.ll_get_photo);
        }
    }

    public interface OnCheckedChangedListener {
        void onMaterialCheckedChanged(boolean isChecked, int position);
    }
}
