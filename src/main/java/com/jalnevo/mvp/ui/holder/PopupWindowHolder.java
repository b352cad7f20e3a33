/*
 * Shows one option row of a popup list: setData puts the entry's show text in the text view and
 * sets the CheckView from isSelected.
 */
package com.jalnevo.mvp.ui.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jess.arms.base.BaseHolder;
import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.CheckView;
import com.lorrabex.scan.mvp.model.entity.PopupWindowAdapterData;

/**
 * 弹窗列表里的文字选项，带选中标记
 */
public class PopupWindowHolder extends BaseHolder<PopupWindowAdapterData> {
    @BindView(R.id.item_show)
    CheckView itemShow;
    @BindView(com.cjj.R.id.text)
    TextView text;
    @BindView(R.id.layout)
    LinearLayout mLayout;

    public PopupWindowHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(PopupWindowAdapterData data, int position) {
        text.setText(data.show);
        // The check state is set on every bind, so a reused row never keeps the mark of the entry
        // it showed before.
        itemShow.setChecked(data.isSelected);
    }
}
