package com.lorrabex.scan.mvp.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.lorrabex.scan.R;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.entity.FactoryProject;

/**
 * 航拍(SKY)项目：照片不在手机上拍摄，手机端只负责项目的定位密钥文件(aerialGPS.bin)，
 * 由 FactoryAutoUploadService 上传。此页显示项目名称和密钥的上传状态。
 * 由 HomePresenter 启动，参数 long "projectId"。
 */
public class FactorySkyOperationActivity extends BaseActivity {
    private TextView tvProjectName;
    private TextView tvKeyStatus;
    private long mProjectId;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_factory_sky_operation;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(view -> finish());
        tvProjectName = findViewById(R.id.tv_project_name);
        tvKeyStatus = findViewById(R.id.tv_key_status);
        mProjectId = getIntent().getLongExtra("projectId", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 密钥在后台上传，回到此页时重新读取状态
        FactoryProject project = new FactoryProjectDb().findProjectById(mProjectId);
        if (project == null) {
            finish();
            return;
        }
        tvProjectName.setText(project.getProjectName());
        if (project.getGnsskeyPath() == null) {
            tvKeyStatus.setText(R.string.sky_key_none);
        } else if (project.getIsGnsskeyUploadedToOss()) {
            tvKeyStatus.setText(R.string.sky_key_uploaded);
        } else {
            tvKeyStatus.setText(R.string.sky_key_waiting_upload);
        }
    }
}
