package com.lorrabex.scan.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.di.component.DaggerAddCorrelatedSceneComponent;
import com.lorrabex.scan.di.module.AddCorrelatedSceneModule;
import com.lorrabex.scan.mvp.contract.AddCorrelatedSceneContract;
import com.lorrabex.scan.mvp.presenter.AddCorrelatedScenePresenter;
import com.lorrabex.scan.retrofit.response.PreSceneBean;
import com.lorrabex.scan.retrofit.response.SceneBean;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;

import java.util.List;

/**
 * 添加关联场景:输入要关联的作品 ID,先查询该作品的场景预览,再以场景名把它关联到本模型。
 * 由 SceneCorrelationActivity 启动,参数 long "uid" 为主模型 uid;添加成功返回 RESULT_OK。
 */
public class AddCorrelatedSceneActivity extends BaseActivity<AddCorrelatedScenePresenter> implements AddCorrelatedSceneContract.View {

    private EditText etModelUid;
    private EditText etSceneName;
    private TextView tvPreScenes;
    private TextView tvConfirm;

    private long uid;
    //正在查询的作品
    private long mQueryUid;
    //已查询到、将被关联的作品
    private long mSlaveUid;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerAddCorrelatedSceneComponent
                .builder()
                .appComponent(appComponent)
                .addCorrelatedSceneModule(new AddCorrelatedSceneModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_add_correlated_scene;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        uid = getIntent().getLongExtra("uid", 0);

        etModelUid = findViewById(R.id.et_model_uid);
        etSceneName = findViewById(R.id.et_scene_name);
        tvPreScenes = findViewById(R.id.tv_pre_scenes);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setEnabled(false);

        // 作品 ID 改动后须重新查询
        etModelUid.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                tvConfirm.setEnabled(false);
                tvPreScenes.setText(null);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_search).setOnClickListener(v -> {
            try {
                mQueryUid = Long.parseLong(etModelUid.getText().toString().trim());
            } catch (NumberFormatException e) {
                showMessage(getString(R.string.scene_input_model_uid));
                return;
            }
            mPresenter.getModelPreScenes(mQueryUid);
        });
        tvConfirm.setOnClickListener(v -> {
            String sceneName = etSceneName.getText().toString().trim();
            if (sceneName.isEmpty()) {
                showMessage(getString(R.string.please_input_scene_name));
                return;
            }
            SceneBean sceneBean = new SceneBean();
            sceneBean.setMasterModelUid(uid);
            sceneBean.setSlaveModelUid(mSlaveUid);
            sceneBean.setSceneName(sceneName);
            mPresenter.addModelScene(sceneBean);
        });
    }

    @Override
    public void getModelPreScenesRet(List<PreSceneBean> preScenes) {
        mSlaveUid = mQueryUid;
        tvPreScenes.setText(getString(R.string.scene_pre_scene_count, preScenes == null ? 0 : preScenes.size()));
        tvConfirm.setEnabled(true);
    }

    @Override
    public void addModelSceneRet(SceneBean sceneBean) {
        setResult(RESULT_OK);
        killMyself();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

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
}
