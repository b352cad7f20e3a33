/*
 * Fills popup rows with the show text of each PopupWindowAdapterData. A tap on a row's layout is
 * reported to the listener with that row's position.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.mvp.model.entity.PopupWindowAdapterData;
import com.jess.arms.base.BaseHolder;
import com.jess.arms.base.DefaultAdapter;

import java.util.List;

/**
 * 下拉弹窗里的文字选项
 */
public class PopupWinTextAdapter extends DefaultAdapter<PopupWindowAdapterData> {
    private OnItemClickListener mListener;

    public PopupWinTextAdapter(List<PopupWindowAdapterData> list, OnItemClickListener listener) {
        super(list);
        this.mListener = listener;
    }

    @Override
    public BaseHolder<PopupWindowAdapterData> getHolder(View v, int viewType) {
        return new PopupWinTextHolder(v);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_popup_win_text;
    }

    class PopupWinTextHolder extends BaseHolder<PopupWindowAdapterData> {
        @BindView(R.id.text)
        TextView tvText;
        @BindView(R.id.layout)
        RelativeLayout rlLayout;

        PopupWinTextHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(PopupWindowAdapterData data, int position) {
            tvText.setText(data.show);
            // The position is the one this bind received, captured in the click lambda rather than
            // looked up when the row is tapped.
            rlLayout.setOnClickListener(v -> mListener.onItemClick(position));
        }

        @Override
        protected void onRelease() {
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
