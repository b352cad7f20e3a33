/*
 * Binds ImageRow entries to grid cells. Each cell shows the file name and an image: the row's
 * in-memory thumbnail bytes if present, otherwise its local file loaded through the image loader,
 * otherwise nothing. In selection mode every cell shows a check box. Its state is the initial
 * selection (all cells, or the one preset position) flipped by the taps recorded per position.
 * Taps and long presses go to the ImgListener with the bound row and the holder's current adapter
 * position.
 */
package com.jalnevo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnevo.bean.ImageRow;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.jess.arms.widget.imageloader.glide.GlideImageConfig;
import com.lorrabex.scan.R;

import java.io.File;
import java.util.List;

/**
 * 照片网格：相机上的照片显示随列表取回的缩略图，手机上的照片用 ImageLoader 从文件加载；选择模式下每格带勾选框，
 * 可全选，或预先选中一格（-1 表示不选）。
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    /**
     * Receives cell taps, after any check toggle, and long presses.
     */
    public interface ImgListener {
        void imgItemClick(ImageRow row, View view, int position);

        void imgItemLongClick(ImageRow row, int position);
    }

    private final Context mContext;
    private final List<ImageRow> mRows;
    private final ImgListener mListener;
    private final boolean longClickMode;
    private final boolean allChosen;
    private final int chosenPosition;
    private final ImageLoader mImageLoader;
    /**
     * Positions whose check state the user has flipped since construction; a position absent from
     * the array reads as false, meaning not flipped.
     */
    private final SparseBooleanArray mToggled = new SparseBooleanArray();

    public ImageAdapter(Context context, List<ImageRow> rows, ImgListener listener, boolean longClickMode,
                        boolean allChosen, int chosenPosition, ImageLoader imageLoader) {
        mContext = context;
        mRows = rows;
        mListener = listener;
        this.longClickMode = longClickMode;
        this.allChosen = allChosen;
        this.chosenPosition = chosenPosition;
        mImageLoader = imageLoader;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(mContext).inflate(R.layout.item_theta_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        ImageRow row = mRows.get(position);
        holder.name.setText(row.getFileName());
        // Thumbnail bytes win over the file path, so a row that has both shows the decoded
        // thumbnail.
        if (row.getThumbnail() != null) {
            holder.image.setImageBitmap(BitmapFactory.decodeByteArray(row.getThumbnail(), 0, row.getThumbnail().length));
        } else if (row.getFilePath() != null && mImageLoader != null) {
            mImageLoader.loadImage(mContext, GlideImageConfig.builder().file(new File(row.getFilePath())).imageView(holder.image).build());
        } else {
            // Clears the image so a recycled holder does not keep showing the picture of the row
            // it was bound to before.
            holder.image.setImageDrawable(null);
        }
        holder.check.setVisibility(longClickMode ? View.VISIBLE : View.GONE);
        // Shown state is the initial choice XOR the recorded flip. With allChosen false and
        // chosenPosition 3, cell 3 starts checked and after one tap shows unchecked. With
        // chosenPosition -1 no position matches, so only tapped cells are checked.
        holder.check.setChecked((allChosen || position == chosenPosition) != mToggled.get(position));
        holder.itemView.setOnClickListener(v -> {
            if (longClickMode) {
                // Toggles the box directly so the cell updates without a rebind, and records the
                // flip so a later rebind of this position reproduces it.
                holder.check.toggle();
                // Reads the position at click time, since the listener outlives this bind and the
                // item may have moved.
                int pos = holder.getAdapterPosition();
                mToggled.put(pos, !mToggled.get(pos));
            }
            mListener.imgItemClick(row, v, holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> {
            mListener.imgItemLongClick(row, holder.getAdapterPosition());
            // Returning true consumes the long press so the click listener does not fire as well.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    /**
     * Caches the three child views of the item layout so each bind does not have to look them up.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final CheckBox check;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_view);
            name = itemView.findViewById(R.id.img_name);
            check = itemView.findViewById(R.id.checkbox);
        }
    }
}
