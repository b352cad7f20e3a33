/*
 * Lists PlyMatrixBitmap items in a popup on top of DefaultAdapter, which holds the list in mInfos
 * and creates a PlyPlanPopHolder for each plan_faro_item view. Each holder shows a spinner while
 * its item is downloading, otherwise the picture from its file path, a checkbox and the file name,
 * and it passes checkbox and background taps with the position to PlyPopClickListener. setContext
 * and setListener must be called before binding, since Glide, the background drawables and the
 * click handlers use them.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.mvp.model.entity.PlyMatrixBitmap;
import com.bumptech.glide.Glide;
import com.jess.arms.base.BaseHolder;
import com.jess.arms.base.DefaultAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlyPlanPopAdapter extends DefaultAdapter {

    private Context context ;
    private PlyPopClickListener mListener;

    public PlyPlanPopAdapter(List list) {
        super(list);
    }

    @Override
    public BaseHolder getHolder(View v, int viewType) {
        return new PlyPlanPopHolder(v);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.plan_faro_item;
    }

    public class PlyPlanPopHolder extends BaseHolder<PlyMatrixBitmap>{

        @BindView(R.id.tv_pic_name)
        TextView tvPicName;
        @BindView(R.id.iv_pic)
        ImageView imageView;
        @BindView(R.id.cb_check)
        CheckBox checkBox;
        @BindView(R.id.progress)
        ProgressBar mProgressBar;
        @BindView(R.id.framelayout)
        RelativeLayout mFrameLayout;


        public PlyPlanPopHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(PlyMatrixBitmap data, int position) {
            // While downloading, the background tap is removed and only the spinner shows.
            if (data.isDowning) {
                mProgressBar.setVisibility(View.VISIBLE);
                mFrameLayout.setOnClickListener(null);
                imageView.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                tvPicName.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                tvPicName.setVisibility(View.VISIBLE);

                Glide.with(context).load(new File(data.filePath)).into(imageView);
                // The checkbox follows atView on every bind so a recycled holder does not keep an
                // old check.
                if (data.atView) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnClickListener(view -> mListener.checkBoxClick(position));
                mFrameLayout.setOnClickListener(view -> mListener.backClick(position));
                tvPicName.setText(data.originalFileName);
            }

            // Runs in both states: backChoose selects the fixed border, other items get the
            // selector border.
            if (data.backChoose) {
                mFrameLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_border));
            } else {
                mFrameLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_border_selector));
            }
        }
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setData(List data) {
        mInfos = data;
        notifyDataSetChanged();
    }

    public List<PlyMatrixBitmap> getData(){return  mInfos;}

    public void setContext(Context context){this.context = context;}

    public void setListener(PlyPopClickListener listener){ mListener = listener;}

    public  interface PlyPopClickListener{
        void checkBoxClick(int position);
        void backClick(int position);
    }

    public void clearData() {
        // Uses a new empty list rather than clearing the old one, so a list passed to setData
        // keeps its items.
        mInfos = new ArrayList();
        notifyDataSetChanged();
    }
}
