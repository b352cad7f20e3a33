/*
 * Shows the pictures of one project in a three-column grid so the user can pick some, with all the
 * selection logic in the presenter. initData reads projectId, type and locationId from the
 * launching Intent and hands them to mPresenter. It loads the project through FactoryProjectDb and
 * attaches the presenter's adapter before asking the presenter to fill it. The OK, cancel and
 * auto-select buttons each call one presenter method. killMyself returns RESULT_PICTURE_SELECTOR
 * together with the type.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.di.component.DaggerPictureSelectorComponent;
import com.lorrabex.scan.di.module.PictureSelectorModule;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.mvp.contract.PictureSelectorContract;
import com.lorrabex.scan.mvp.presenter.PictureSelectorPresenter;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;

public class PictureSelectorActivity extends BaseActivity<PictureSelectorPresenter> implements PictureSelectorContract.View {

    /**
     * Result code that killMyself passes to setResult.
     */
    public static final int RESULT_PICTURE_SELECTOR = 6000;
    /**
     * Values of the "type" extra; TYPE_PLAN and TYPE_COMPOSITION hide the auto-select row and the
     * OK button in initData.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PLAN = 1;
    public static final int TYPE_COMPOSITION = 2;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.selectorRecyclerView)
    RecyclerView mSelectorRecyclerView;
    @BindView(R.id.ll_auto_select)
    LinearLayout llAutoSelect;
    @BindView(R.id.btn_ok)
    ImageView btnOk;

    /**
     * Created on the first showLoading call and reused after that.
     */
    private ProgressDialog mProgressDialog;


    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        // Injects mPresenter, which initData and every click handler use.
        DaggerPictureSelectorComponent
                .builder()
                .appComponent(appComponent)
                .pictureSelectorModule(new PictureSelectorModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_picture_selector;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent, while locationId falls back to -1.
        long projectId = intent.getLongExtra("projectId", 0);
        mPresenter.setType(intent.getIntExtra("type", TYPE_NORMAL));
        mPresenter.setLocationId(intent.getLongExtra("locationId",-1));
        // Plan and composition modes offer neither auto-select nor a confirm button, so only the
        // cancel path remains.
        if (mPresenter.getType() == TYPE_PLAN || mPresenter.getType() == TYPE_COMPOSITION) {
            llAutoSelect.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
        }
        // The working project is set before the title reads its name and before
        // initPictureSelector runs.
        mPresenter.setWorkingProject(new FactoryProjectDb().findProjectById(projectId));
        initAdapter();
        tvTitle.setText(mPresenter.getWorkingProject().getProjectName());
        mPresenter.initPictureSelector();
    }

    private void initAdapter() {
        // Three pictures per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mSelectorRecyclerView.setLayoutManager(layoutManager);
        mSelectorRecyclerView.setAdapter(mPresenter.getPictureSelectorAdapter());
    }

    @Override
    public void showLoading() {
        // The dialog is built once; later calls only show it again.
        if (mProgressDialog == null) {
            mProgressDialog = MyAlertDialog.progressDialog(this, ProgressDialog.STYLE_SPINNER, null);
            // The back key cancels the dialog and stops the presenter's running task, but a touch
            // outside the dialog does not cancel it.
            mProgressDialog.setOnCancelListener(dialog -> mPresenter.terminateRunningTask());
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Safe to call before showLoading or when the dialog is already gone.
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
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
        // Puts the selector's type into the result so the receiver can tell which mode it closed.
        setResult(RESULT_PICTURE_SELECTOR, new Intent().putExtra("type", mPresenter.getType()));
        finish();
    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        return this.bindToLifecycle();
    }

    @OnClick({R.id.btn_ok,R.id.btn_cancel,R.id.btn_auto_select})
    public void OnClick(View view){
        switch (view.getId()){
            case R.id.btn_ok:
                mPresenter.selectPictures();
                break;
            case R.id.btn_cancel:
                mPresenter.closePictureSelector();
                break;
            case R.id.btn_auto_select:
                mPresenter.autoSelectByAddedTime();
                break;
        }
    }
}
