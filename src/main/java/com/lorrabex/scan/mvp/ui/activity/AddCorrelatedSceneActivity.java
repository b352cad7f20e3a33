/*
 * Shows the candidate scenes for one model in a plain list and, on a tap, asks the presenter to
 * save a correlation built from the tapped row. The presenter answers through
 * getModelPreScenesRet, which refills the list, and through addModelSceneRet, which closes the
 * screen. mPreScenes and the adapter are filled together in the same order, so a list position
 * indexes straight into mPreScenes.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 添加关联场景:列出用户可关联的其他模型(预览场景),点一个即以其模型名关联到本模型。
 * 由 SceneCorrelationActivity 启动,参数 long "uid" 为主模型 uid;添加成功返回 RESULT_OK。
 */
public class AddCorrelatedSceneActivity extends BaseActivity<AddCorrelatedScenePresenter> implements AddCorrelatedSceneContract.View {

    /**
     * Backing data for the rows. The adapter holds only the names, so the click handler reads the
     * model uids from here.
     */
    private final List<PreSceneBean> mPreScenes = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private long uid;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        // Dagger builds the component around this view and injects the presenter that initData
        // then calls.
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
        // A missing extra gives uid 0, which is then used as the master uid for both presenter
        // calls.
        uid = getIntent().getLongExtra("uid", 0);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());

        ListView listView = findViewById(R.id.list_models);
        // tv_empty shows while the adapter has no rows: before the first answer and after an
        // answer with a null list.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Example: uid 7 and a tapped row with modelUid 12 and modelName "Hall" give master 7,
            // slave 12 and scene name "Hall".
            SceneBean sceneBean = new SceneBean();
            sceneBean.setMasterModelUid(uid);
            sceneBean.setSlaveModelUid(mPreScenes.get(position).modelUid);
            sceneBean.setSceneName(mPreScenes.get(position).modelName);
            mPresenter.addModelScene(sceneBean);
        });

        mPresenter.getModelPreScenes(uid);
    }

    @Override
    public void getModelPreScenesRet(List<PreSceneBean> preScenes) {
        // Both stores are cleared first, so a repeated answer replaces the rows instead of adding
        // to them, and a null list leaves them empty.
        mPreScenes.clear();
        mAdapter.clear();
        if (preScenes != null) {
            mPreScenes.addAll(preScenes);
            for (PreSceneBean preScene : preScenes) {
                mAdapter.add(preScene.modelName);
            }
        }
    }

    @Override
    public void addModelSceneRet(SceneBean sceneBean) {
        // The returned bean is not read, so the caller only learns that a correlation was added.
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
        // Preconditions.checkNotNull throws on a null message before any snackbar is shown.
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
