/*
 * Passes the modelUid extra it was started with to whichever of two detail screens the user taps,
 * launching both for a result under one request code. It closes itself once either screen returns
 * its own result code.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.lorrabex.scan.R;

/**
 * 房源信息:选择编辑模型的出租信息(RentingHouseActivity)或二手房信息(SecondHandHouseActivity)。
 * 由 ProjectEditTagsActivity 启动,参数 long "modelUid";任一信息保存成功后返回标签页。
 */
public class HousingInfoActivity extends BaseActivity {
    /**
     * Both child screens share this request code, and onActivityResult never checks it; only the
     * result code decides whether to close.
     */
    private static final int HOUSING_INFO_REQUEST_CODE = 856;

    private long modelUid;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_housing_info;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // A missing extra yields 0, which is forwarded unchanged to either child screen.
        modelUid = getIntent().getLongExtra("modelUid", 0);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_renting_house).setOnClickListener(v -> startActivityForResult(
                new Intent(this, RentingHouseActivity.class).putExtra("modelUid", modelUid), HOUSING_INFO_REQUEST_CODE));
        findViewById(R.id.tv_second_hand_house).setOnClickListener(v -> startActivityForResult(
                new Intent(this, SecondHandHouseActivity.class).putExtra("modelUid", modelUid), HOUSING_INFO_REQUEST_CODE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves this screen open, so the user can pick again.
        if (resultCode == RentingHouseActivity.RENTING_HOUSE_RESULT_CODE
                || resultCode == SecondHandHouseActivity.SECOND_HAND_HOUSE_RESULT_CODE) {
            finish();
        }
    }
}
