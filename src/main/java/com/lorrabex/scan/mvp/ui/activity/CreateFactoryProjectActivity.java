/*
 * Form for creating a factory project: on start the presenter looks up the current location, and
 * the user enters a name, picks a project type from a list and can pick an address in
 * ProjectEditAddressActivity, whose result is passed to the presenter as a POI. The chosen type
 * decides whether the IMEI row is shown and whether an IMEI check must pass before the presenter's
 * createFactoryProject runs. A spinner covers creation, and cancelling it disposes the presenter's
 * pending subscription. The new project's id goes back to the caller through setResult.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.services.core.PoiItem;
import com.lorrabex.scan.R;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.di.component.DaggerCreateFactoryProjectComponent;
import com.lorrabex.scan.di.module.CreateFactoryProjectModule;
import com.lorrabex.scan.mvp.contract.CreateFactoryProjectContract;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.presenter.CreateFactoryProjectPresenter;
import com.lorrabex.scan.utils.DeviceUtils;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.socks.library.KLog;
import com.trello.rxlifecycle2.LifecycleTransformer;

public class CreateFactoryProjectActivity extends BaseActivity<CreateFactoryProjectPresenter>
        implements CreateFactoryProjectContract.View {

    /**
     * Request code for the address picker, matched in onActivityResult.
     */
    private static final int CREATE_FACTORY_PROJECT_REQUEST_CODE = 3932;


    @BindView(R.id.et_factory_project_name)
    EditText etFactoryProjectName;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.tv_project_type)
    TextView tvProjectType;
    @BindView(R.id.tv_gps)
    TextView tvGps;

    @BindView(R.id.et_imei)
    EditText etImei;
    @BindView(R.id.ll_imei)
    LinearLayout llImei;


    /**
     * Type picked in the dialog; it stays null until chosen, and the OK button refuses to continue
     * while it is null.
     */
    private ProjectType mProjectType;

    /**
     * Creation spinner, built on the first showLoading and reused afterwards.
     */
    private ProgressDialog mProgressDialog;


    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerCreateFactoryProjectComponent //如找不到该类,请编译一下项目
                .builder()
                .appComponent(appComponent)
                .createFactoryProjectModule(new CreateFactoryProjectModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_create_factory_project;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Location lookup starts when the screen opens; its text arrives through setLocationDesc.
        mPresenter.getLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showMessage(getString(R.string.gps_without_permission));
        }

    }

    @Override
    public void showLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = MyAlertDialog.progressDialog(this, ProgressDialog.STYLE_SPINNER, getString(R.string.project_creating));
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mPresenter.mDisposable != null) {
                        KLog.e("dana test onCancel is called");
                        mPresenter.mDisposable.dispose();
                    }
                }
            });
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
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
        finish();
    }

    @Override
    public <T> LifecycleTransformer<T> life() {
        return bindToLifecycle();
    }

    @Override
    public void setLocationDesc(String address) {
        tvGps.setText(address);
    }

    @Override
    public void notifyProjectAdded(long projectId) {
        Intent data = new Intent();
        data.putExtra("uid", projectId);
        setResult(HomeActivity.CREATE_OK, data);
    }


    @OnClick({R.id.ll_gps, R.id.ll_project_type, R.id.btn_ok, R.id.btn_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                killMyself();
                break;
            case R.id.ll_gps:
                this.startActivityForResult(new Intent(this, ProjectEditAddressActivity.class),
                        CREATE_FACTORY_PROJECT_REQUEST_CODE);
                break;
            case R.id.ll_project_type:
                // Relies on getDescriptionList being in values() order: the tapped index selects
                // both label and enum, e.g. tapping index 2 shows arr[2] and stores objs[2].
                final String[] arr = ProjectType.getDescriptionList();
                final ProjectType[] objs = ProjectType.values();
                MyAlertDialog.itemDialog(this, arr, -1, (dialog, which) -> {
                    mProjectType = objs[which];
                    tvProjectType.setText(arr[which]);
                    // Master and Sky show the IMEI row, the other three types hide it, and any
                    // other value leaves its visibility unchanged.
                    switch (mProjectType) {
                        case PROJECT_TYPE_MASTER:
                        case PROJECT_TYPE_SKY:
                            llImei.setVisibility(View.VISIBLE);
                            break;
                        case PROJECT_TYPE_COMPOSITION:
                        case PROJECT_TYPE_PLAN:
                        case PROJECT_TYPE_SIMPLIFIED:
                            llImei.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }).show();
                break;
            case R.id.btn_ok:
                // Checks run in order, trimmed name not empty and then a type chosen; each failure
                // shows a message and stops before creation.
                final String projectName = etFactoryProjectName.getText().toString().trim();
                if (TextUtils.isEmpty(projectName)) {
                    showMessage(getString(R.string.input_project_name));
                    return;
                }

                if (mProjectType == null) {
                    showMessage(getString(R.string.project_type_hint));
                    return;
                }

                switch (mProjectType) {
                    case PROJECT_TYPE_MASTER:
                    case PROJECT_TYPE_SKY:
                        // The IMEI is only validated by checkIMEI here; createFactoryProject
                        // receives the name and type but not the IMEI. On failure the message
                        // appends DeviceUtils' getDeviceOwnerPN value in parentheses.
                        final String sIMEI = etImei.getText().toString().trim();
                        if (mPresenter.checkIMEI(sIMEI)) {
                            showMessage(getString(R.string.imei_check_ok));
                            mPresenter.createFactoryProject(projectName, mProjectType);
                        } else {
                            showMessage(getString(R.string.imei_invalid) + "(" + DeviceUtils.getInstance()
                                    .getDeviceOwnerPN() + ")");
                        }
                        break;
                    case PROJECT_TYPE_COMPOSITION:
                    case PROJECT_TYPE_PLAN:
                    case PROJECT_TYPE_SIMPLIFIED:
                        mPresenter.createFactoryProject(projectName, mProjectType);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the address editor's ADDRESS_EDIT_RESULT_CODE is handled; a missing poiItem leaves
        // the presenter's POI unchanged.
        if (requestCode == CREATE_FACTORY_PROJECT_REQUEST_CODE
                && resultCode == ProjectEditAddressActivity.ADDRESS_EDIT_RESULT_CODE) {
            PoiItem poiItem = data.getParcelableExtra("poiItem");
            if (poiItem != null) {
                final String poiName = data.getStringExtra("poiName");
                final String address = data.getStringExtra("address");
                mPresenter.setPoi(poiItem, poiName, address);
            }
        }
    }
}
