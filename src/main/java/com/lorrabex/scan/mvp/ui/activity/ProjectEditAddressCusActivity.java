/*
 * Lets the user edit the name and address of a chosen place before returning them. The place
 * arrives as a PoiItem in the "poiItem" extra and prefills two text fields. Each field shows its
 * clear button only while it holds non-blank text. The finish button puts the trimmed texts into
 * the launching intent and returns it with ADDRESS_CUSTOM_EDIT_RESULT_CODE.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.services.core.PoiItem;
import com.lorrabex.scan.R;
import com.lorrabex.scan.di.component.DaggerProjectEditAddressCusComponent;
import com.lorrabex.scan.di.module.ProjectEditAddressCusModule;
import com.lorrabex.scan.mvp.contract.ProjectEditAddressCusContract;
import com.lorrabex.scan.mvp.presenter.ProjectEditAddressCusPresenter;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;

public class ProjectEditAddressCusActivity extends BaseActivity<ProjectEditAddressCusPresenter> implements ProjectEditAddressCusContract.View {

    /**
     * ProjectEditAddressActivity checks for this code; any other result, such as backing out,
     * counts as no edit.
     */
    public static final int ADDRESS_CUSTOM_EDIT_RESULT_CODE = 1011;

    @BindView(R.id.iv_poi_delete)
    ImageView btnPoiDelete;
    @BindView(R.id.iv_address_delete)
    ImageView btnAddressDelete;
    @BindView(R.id.et_poi)
    EditText etPoi;
    @BindView(R.id.et_address)
    EditText etAddress;

    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        DaggerProjectEditAddressCusComponent
                .builder()
                .appComponent(appComponent)
                .projectEditAddressCusModule(new ProjectEditAddressCusModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_project_edit_address_cus;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The watchers are added before the prefill, so setting the text below already shows or
        // hides the clear buttons.
        initEditText();

        PoiItem poiItem = getIntent().getParcelableExtra("poiItem");
        // Without a PoiItem, both fields start empty.
        if (poiItem != null) {
            String poiName = poiItem.getTitle();
            etPoi.setText(poiName == null ? "" : poiName);
            // The parts are joined with no separator, and null parts are skipped. For example,
            // city "A", district null and snippet "B" give "AB".
            String address = (poiItem.getCityName()==null?"":poiItem.getCityName())
                    + (poiItem.getAdName()==null?"":poiItem.getAdName())
                    + (poiItem.getSnippet() == null?"":poiItem.getSnippet());
            etAddress.setText(address);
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
        finish();
    }

    private void initEditText() {
        etPoi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = etPoi.getText().toString().trim();
                if (text.length() > 0) {
                    btnPoiDelete.setVisibility(View.VISIBLE);
                } else {
                    btnPoiDelete.setVisibility(View.GONE);
                }
            }
        });
        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = etAddress.getText().toString().trim();
                if (text.length() > 0) {
                    btnAddressDelete.setVisibility(View.VISIBLE);
                } else {
                    btnAddressDelete.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * One method serves all four buttons and branches on the view id.
     */
    @OnClick({R.id.btn_back, R.id.tv_finish, R.id.iv_poi_delete, R.id.iv_address_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.tv_finish:
                String poiName = etPoi.getText().toString().trim();
                String address = etAddress.getText().toString().trim();
                // Reuses the launching intent as the result data, so the extras it already
                // carried, such as "poiItem", go back alongside the new poiName and address.
                Intent intent = getIntent();
                intent.putExtra("poiName", poiName);
                intent.putExtra("address", address);
                setResult(ADDRESS_CUSTOM_EDIT_RESULT_CODE, intent);
                finish();
                break;
            case R.id.iv_poi_delete:
                // The clear button is hidden here directly; the watcher also hides it once the
                // text becomes empty.
                etPoi.setText("");
                btnPoiDelete.setVisibility(View.GONE);
                break;
            case R.id.iv_address_delete:
                etAddress.setText("");
                btnAddressDelete.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }
}
