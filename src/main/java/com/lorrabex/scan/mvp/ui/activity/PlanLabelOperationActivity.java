/*
 * Lets the user place labels on a panorama of the working project and, for master projects, bind a
 * note-chosen image to a mark position. initData loads the project by the intent's projectId and
 * hands it to the presenter along with this activity and the drawing view. It then builds the
 * adapter and the header before requesting the image list. OnClick drives the view's add, confirm
 * and cancel flow and the shared popup list, and the ok/cancel pair stays visible while an
 * operation is pending. LoadThetaEvent messages refresh the list during and after a transfer.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.di.component.DaggerPlanLabelOperationComponent;
import com.lorrabex.scan.di.module.PlanLabelOperationModule;
import com.lorrabex.scan.event.LoadThetaEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.mvp.contract.PlanLabelOperationContract;
import com.lorrabex.scan.mvp.model.entity.PopupWindowAdapterData;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.presenter.PlanLabelOperationPresenter;
import com.lorrabex.scan.mvp.ui.adapter.PlanLabelOperationListAdapter;
import com.lorrabex.scan.mvp.ui.adapter.PopupWinImgAdapter;
import com.lorrabex.scan.mvp.ui.adapter.PopupWinTextAdapter;
import com.lorrabex.scan.widget.PictureOperationView;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 平面图项目的标签管理：在全景图上添加、编辑标签
 */
public class PlanLabelOperationActivity extends BaseActivity<PlanLabelOperationPresenter> implements PlanLabelOperationContract.View {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_project_name)
    TextView tvProjectName;
    @BindView(R.id.tv_head_img)
    TextView tvHeadImg;
    @BindView(R.id.tv_working_img)
    TextView tvWorkingImg;
    @BindView(R.id.picture_operation_view)
    PictureOperationView pictureOperationView;
    @BindView(R.id.btn_ok)
    ImageView btnOk;//确定标签绘制
    @BindView(R.id.btn_cancel)
    ImageView btnCancel;//取消标签绘制
    @BindView(R.id.btn_label_select)
    ImageView btnLabelSelect;
    @BindView(R.id.btn_link_map)
    Button btnLinkMap;
    @BindView(R.id.btn_link_mark)
    ImageView btnLinkMark;

    /**
     * Created on the first showLoading and reused afterwards.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Replaced by a new PopupWindow on every showPopup; the item callbacks dismiss whichever one
     * is current.
     */
    private PopupWindow popupWindow;
    /**
     * Popup content inflated once and shared by the note list and the label option list.
     */
    private LinearLayout frameLayout;
    private RecyclerView popupRecyclerView;
    private PopupWinTextAdapter noteAdapter;
    private List<PopupWindowAdapterData> noteDatas;
    /**
     * Stays -1 until a note is picked. It then holds the presenter's image-list position for that
     * note and is not reset after clickMark.
     */
    private int mLinkPosition = -1;

    private List<PopupWindowAdapterData> labelOptionDatas;
    private PopupWinImgAdapter labelOptionAdapter;
    /**
     * Data string of the chosen label option; btn_label_add refuses to add while it is null.
     */
    private String mLabelOptionSelected = null;

    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        // Injects mPresenter, passing this activity to the module as the contract's View.
        DaggerPlanLabelOperationComponent
                .builder()
                .appComponent(appComponent)
                .planLabelOperationModule(new PlanLabelOperationModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_plan_label_operation;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 工程必须在initAdapter之前设置，adapter创建时会拿到它
        mPresenter.setWorkingProject(new FactoryProjectDb().findProjectById(getIntent().getLongExtra("projectId", 0)));

        mPresenter.setActivity(this);
        mPresenter.setPictureOperationView(pictureOperationView);
        // initAdapter must come before initView, because setHeadImgName inside initView pushes the
        // head image name into the adapter.
        mPresenter.initAdapter();
        initView();

        // The same call is repeated later to refresh the list, after a saved mark and when a
        // transfer ends.
        mPresenter.getOperationImgList();
    }

    /**
     * This no-arg overload is separate from the layout override above. It fills the header from
     * the working project and hides the link controls unless the type equals PROJECT_TYPE_MASTER's
     * ordinal. It then wires the drawing view to the presenter, which acts as both its change
     * listener and its click listener.
     */
    private void initView() {
        tvProjectName.setText(mPresenter.getWorkingProject().getProjectName());
        setHeadImgName(mPresenter.getWorkingProject().getHeadImgName());
        // 只有主机项目才有备注关联
        if (mPresenter.getWorkingProject().getProjectType() != ProjectType.PROJECT_TYPE_MASTER.ordinal()) {
            btnLinkMap.setVisibility(View.GONE);
            btnLinkMark.setVisibility(View.GONE);
        }

        // 标签选项要在读取标签图片表之前初始化
        mPresenter.initLabelOptionsData();
        pictureOperationView.initLabelImagesMap(mPresenter.getLabelImagesMap());
        pictureOperationView.setLabelChangedListener(mPresenter);
        pictureOperationView.setLabelClickedListener(mPresenter);
    }

    @Override
    public void showLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = MyAlertDialog.progressDialog(this, ProgressDialog.STYLE_SPINNER, null);
            // Backing out of the dialog stops the presenter's running task, while touches outside
            // it do not dismiss it.
            mProgressDialog.setOnCancelListener(dialog -> mPresenter.terminateRunningTask());
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
        // Fails fast on a null message before showing it as a snackbar.
        Preconditions.checkNotNull(message);
        UiUtils.snackbarText(message);
    }

    @Override
    public void launchActivity(@NonNull Intent intent) {
        Preconditions.checkNotNull(intent);
        UiUtils.startActivity(intent);
    }

    @Override
    public void killMyself() {
        finish();
    }

    @Override
    public void setAdapter(PlanLabelOperationListAdapter adapter) {
        // The image list scrolls horizontally.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        // adapter下载图片失败时用它弹Toast
        adapter.setActivity(this);
        mRecyclerView.setAdapter(adapter);
    }

    @OnClick({R.id.btn_ok, R.id.btn_cancel, R.id.btn_label_select, R.id.btn_label_add,
            R.id.btn_link_map, R.id.btn_link_mark})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // In position-only mode, entered through mark(), the confirmed spot is stored with
                // saveMarkMessage instead of staying an ordinary label.
                if (pictureOperationView.getIsJustForGetPosition()) {
                    // 位置要在operationConfirm之前读取
                    String posInPicAsPct[] = pictureOperationView.getSelectedLabelPosInPicAsPct();
                    // If the view rejects the confirm, the ok/cancel pair stays visible and
                    // nothing is saved.
                    if (!pictureOperationView.operationConfirm()) {
                        return;
                    }
                    showConfirmMenu(false);
                    // 纵向不小于50%，横向在左右边界之内才算有效位置
                    if (Float.valueOf(posInPicAsPct[1]) < 50
                            || Float.valueOf(posInPicAsPct[0]) <= 0 || Float.valueOf(posInPicAsPct[0]) >= 100) {
                        new MaterialDialog.Builder(this)
                                .content(getString(R.string.acquire_fail))
                                .show();
                    } else {
                        mPresenter.saveMarkMessage(posInPicAsPct[0], posInPicAsPct[1]);
                        showMessage(getString(R.string.acquire_success));
                        mPresenter.getOperationImgList();//更新列表信息
                    }
                    return;
                }
                // For an ordinary label, the ok/cancel pair is hidden only when the view accepts
                // the confirm.
                if (pictureOperationView.operationConfirm()) {
                    showConfirmMenu(false);
                }
                break;
            case R.id.btn_cancel:
                // The pair is hidden before the pending operation is undone in the view.
                showConfirmMenu(false);
                pictureOperationView.operationCancel();
                break;
            case R.id.btn_link_map://选择要关联的站点（按备注）
                // The note adapter is built on the first open. Later opens refetch the notes and
                // notify the existing adapter.
                initPopupList();
                if (noteAdapter == null) {
                    noteDatas = mPresenter.getNoteDataList();
                    // The callback position indexes the note list; the presenter maps it to a
                    // position in the image list, and the button then shows the note text.
                    noteAdapter = new PopupWinTextAdapter(noteDatas, (position) -> {
                        popupWindow.dismiss();
                        mLinkPosition = mPresenter.getPositionInImageList(position);//记录还没有最终确认的关联站点
                        btnLinkMap.setText(noteDatas.get(position).show);
                    });
                } else {
                    noteDatas = mPresenter.getNoteDataList();
                    noteAdapter.notifyDataSetChanged();
                }
                showPopup(noteAdapter, btnLinkMap);
                break;
            case R.id.btn_link_mark://确定与标记的绑定
                // -1 means no note has been picked on this screen yet.
                if (mLinkPosition < 0) {
                    showMessage(getString(R.string.please_choose_image_by_note));
                    return;
                }
                mPresenter.clickMark(mLinkPosition);
                break;
            case R.id.btn_label_select://标注样式选择
                initPopupList();
                // Unlike the notes, label options are fetched only once, when their adapter is
                // first built.
                if (labelOptionAdapter == null) {
                    labelOptionDatas = mPresenter.getLabelOptionDatas();
                    labelOptionAdapter = new PopupWinImgAdapter(this, labelOptionDatas, (position) -> {
                        popupWindow.dismiss();
                        mLabelOptionSelected = labelOptionDatas.get(position).data;//记录选择的标注选项
                        btnLabelSelect.setImageResource(Integer.valueOf(labelOptionDatas.get(position).imgDrawableId));
                    });
                }
                showPopup(labelOptionAdapter, btnLabelSelect);
                break;
            case R.id.btn_label_add:
                if (mLabelOptionSelected == null) {
                    showMessage(getString(R.string.please_choose_label));
                    return;
                }
                // The ok/cancel pair appears only if the presenter accepted the new label.
                if (mPresenter.addLabel(mLabelOptionSelected)) {
                    showConfirmMenu(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 备注列表和标注选项共用一个弹出列表
     */
    private void initPopupList() {
        // Inflated only once; showPopup swaps the two adapters on the same RecyclerView.
        if (frameLayout == null) {
            frameLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_window_custom_layout, null);
            popupRecyclerView = (RecyclerView) frameLayout.findViewById(R.id.recyclerView);
            UiUtils.configRecycleView(popupRecyclerView, new LinearLayoutManager(this));
        }
    }

    private void showPopup(RecyclerView.Adapter adapter, View anchor) {
        popupRecyclerView.setAdapter(adapter);
        // Focusable, as wide as the anchor, and dropped below it; because it is created anew each
        // time, popupWindow always refers to the latest popup.
        popupWindow = new PopupWindow(frameLayout, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);//设置点击任何其它地方都能取消当前Popup
        popupWindow.setBackgroundDrawable(getDrawable(R.drawable.shape_label_popup_bg));
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    public void showConfirmMenu(boolean show) {
        if (show) {
            btnOk.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the buttons' space in the layout.
            btnOk.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void mark(String imageUrl) {
        // 进入取位置模式，确认后由btn_ok保存位置
        pictureOperationView.addLabelStart(imageUrl, true);
        // Shows ok/cancel so the picked spot can be confirmed or dropped.
        showConfirmMenu(true);
    }

    @Override
    public void setHeadImgName(String headImgName) {
        // For a head image named a.jpg, the text reads as the original_point string, a colon, then
        // a.jpg. This also runs from initView, so the adapter must already exist.
        tvHeadImg.setText(String.format("%s:%s", getString(R.string.original_point), headImgName));
        mPresenter.setHeadImgToAdapter(headImgName);
    }

    @Override
    public void setWorkingImgName(String workingImgName) {
        tvWorkingImg.setText(workingImgName);
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReceive(LoadThetaEvent event) {
        // Only types 2 and 3 act: 2 notifies the current items, while 3 reloads the whole list
        // from the presenter.
        switch (event.type) {
            case 2://更新最后一张的传输进度
                mPresenter.notifyDatas();
                break;
            case 3://所有图片传完
                mPresenter.getOperationImgList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Recycling happens before super.onDestroy. The null check covers a field that the
        // binding's unbind may already have cleared.
        if (pictureOperationView != null) {
            pictureOperationView.recycle();
        }
        super.onDestroy();
    }
}
