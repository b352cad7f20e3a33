/*
 * Shows a list of FactoryProject entries through the DefaultAdapter base, with a holder whose
 * views are bound by id annotations. Each bound item shows the project name and a GPS line. Clicks
 * and long clicks on the item and its three buttons are reported to the two listener interfaces.
 * The two panorama buttons show only when solving has finished, and master-type items are enabled
 * or disabled together by a flag set from outside.
 */
package com.lorrabex.scan.mvp.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.jess.arms.base.BaseHolder;
import com.jess.arms.base.DefaultAdapter;

import java.util.List;

public class FactoryProjectListAdapter extends DefaultAdapter<FactoryProject> {
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Starts false, so master-type items are disabled until setIsViewEnable(true) is called and
     * the items are rebound.
     */
    private boolean mIsViewEnable = false;

    public FactoryProjectListAdapter(List<FactoryProject> list) {
        super(list);
    }

    @Override
    public BaseHolder<FactoryProject> getHolder(View v, int viewType) {
        return new FactoryProjectItemHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Read only in setData, so items already on screen change only after the caller notifies the
     * adapter.
     */
    public void setIsViewEnable(boolean isViewEnable) {
        this.mIsViewEnable = isViewEnable;
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.item_factory_project_list;
    }

    class FactoryProjectItemHolder extends BaseHolder<FactoryProject> {

        @BindView(R.id.project_name)
        TextView tvProjectName;
        @BindView(R.id.gps)
        TextView tvGps;
        @BindView(R.id.btn_panorama_view)
        ImageView btnPanoramaView;
        @BindView(R.id.btn_panorama_shared_code)
        ImageView btnPanoramaSharedCode;
        @BindView(R.id.btn_take_photo_xhw)
        ImageView btnTakePhotoXhw;

        FactoryProjectItemHolder(View root) {
            super(root);
        }

        @Override
        public void setData(FactoryProject data, int position) {
            //主项目的可用状态由 mIsViewEnable 决定，其他项目始终可用
            if (data.getProjectType() == ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
                itemView.setEnabled(mIsViewEnable);
                tvProjectName.setEnabled(mIsViewEnable);
                tvGps.setEnabled(mIsViewEnable);
                btnPanoramaView.setEnabled(mIsViewEnable);
                btnPanoramaSharedCode.setEnabled(mIsViewEnable);
                btnTakePhotoXhw.setEnabled(mIsViewEnable);
            } else {
                itemView.setEnabled(true);
                tvProjectName.setEnabled(true);
                tvGps.setEnabled(true);
                btnPanoramaView.setEnabled(true);
                btnPanoramaSharedCode.setEnabled(true);
                btnTakePhotoXhw.setEnabled(true);
            }
            tvProjectName.setText(data.getProjectName());
            // A location of "30.1,120.2" becomes "GPS:30.1,120.2"; a null location is formatted as
            // "GPS:null".
            tvGps.setText(String.format("GPS:%s", data.getScanLocation()));
            // A tap on the item body passes a null view, which is how the listener tells it apart
            // from a button tap.
            itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(position, null));
            itemView.setOnLongClickListener(v -> {
                mOnItemLongClickListener.onItemLongClick(position, null);
                return true;
            });
            btnPanoramaView.setOnClickListener(v -> mOnItemClickListener.onItemClick(position, btnPanoramaView));
            btnPanoramaView.setOnLongClickListener(v -> {
                mOnItemLongClickListener.onItemLongClick(position, btnPanoramaView);
                return true;
            });
            btnPanoramaSharedCode.setOnClickListener(v -> mOnItemClickListener.onItemClick(position,
                    btnPanoramaSharedCode));
            btnPanoramaSharedCode.setOnLongClickListener(v -> {
                mOnItemLongClickListener.onItemLongClick(position, btnPanoramaSharedCode);
                return true;
            });
            // Both panorama buttons are shown or hidden together from the solver flag, while the
            // take-photo button is always shown.
            if (data.getIsSolverFinished()) {
                btnPanoramaView.setVisibility(View.VISIBLE);
                btnPanoramaSharedCode.setVisibility(View.VISIBLE);
            } else {
                btnPanoramaView.setVisibility(View.GONE);
                btnPanoramaSharedCode.setVisibility(View.GONE);
            }
            // The project is tagged on the item view, so code that holds only the view can read
            // back the bound entry.
            itemView.setTag(data);
            btnTakePhotoXhw.setOnClickListener(v -> mOnItemClickListener.onItemClick(position, btnTakePhotoXhw));
            btnTakePhotoXhw.setOnLongClickListener(v -> {
                mOnItemLongClickListener.onItemLongClick(position, btnTakePhotoXhw);
                return true;
            });
        }

        /**
         * Left empty because the holder holds nothing of its own that needs releasing.
         */
        @Override
        protected void onRelease() {

        }
    }

    /**
     * The position comes first. The view is null for the item body, or it is the button that was
     * tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, View view);
    }
}
