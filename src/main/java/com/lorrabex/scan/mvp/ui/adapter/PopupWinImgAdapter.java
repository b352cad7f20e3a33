/*
 * Fills popup rows with images. Each PopupWindowAdapterData carries a drawable resource id as a
 * string, which the holder parses and loads through the adapter's context. A tap on a row's layout
 * reports that row's position to the listener.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.mvp.model.entity.PopupWindowAdapterData;
import com.jess.arms.base.BaseHolder;
import com.jess.arms.base.DefaultAdapter;

import java.util.List;

/**
 * 下拉弹窗里的图片选项,imgDrawableId 是 drawable 资源 id 的字符串
 */
public class PopupWinImgAdapter extends DefaultAdapter<PopupWindowAdapterData> {
    private Context mContext;
    private OnItemClickListener mListener;

    public PopupWinImgAdapter(Context context, List<PopupWindowAdapterData> list, OnItemClickListener listener) {
        super(list);
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public BaseHolder<PopupWindowAdapterData> getHolder(View v, int viewType) {
        return new PopupWinImgHolder(v);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_popup_win_img;
    }

    class PopupWinImgHolder extends BaseHolder<PopupWindowAdapterData> {
        @BindView(R.id.image_show)
        ImageView tvImageShow;
        @BindView(R.id.layout)
        LinearLayout llLayout;

        PopupWinImgHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(PopupWindowAdapterData data, int position) {
            // imgDrawableId has to be a decimal integer string naming a drawable. Otherwise
            // Integer.valueOf throws NumberFormatException while the row binds.
            tvImageShow.setImageDrawable(ContextCompat.getDrawable(mContext, Integer.valueOf(data.imgDrawableId)));
            // The position reported is the one this bind received, captured by the lambda rather
            // than read at tap time.
            llLayout.setOnClickListener(v -> mListener.onItemClick(position));
        }

        @Override
        protected void onRelease() {
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
