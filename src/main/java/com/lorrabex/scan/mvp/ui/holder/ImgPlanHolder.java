/*
 * Shows a PictureMatrixBitmap's bitmap in a row that has a CheckView.
 */
package com.lorrabex.scan.mvp.ui.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.jess.arms.base.BaseHolder;
import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.CheckView;
import com.lorrabex.scan.mvp.model.entity.PictureMatrixBitmap;

/**
 * 平面图图片列表的一项：图片和选中标记，新显示的一项未选中
 */
public class ImgPlanHolder extends BaseHolder<PictureMatrixBitmap> {
    @BindView(R.id.img_name)
    ImageView planImg;
    @BindView(R.id.checkview)
    CheckView mCheckView;

    public ImgPlanHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setData(PictureMatrixBitmap data, int position) {
        planImg.setImageBitmap(data.bitmap);
        // Each bind clears the check, so a recycled row does not show the previous item's
        // selection.
        mCheckView.setChecked(false);
    }
}
