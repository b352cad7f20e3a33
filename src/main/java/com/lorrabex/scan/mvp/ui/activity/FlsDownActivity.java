package com.lorrabex.scan.mvp.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.lorrabex.scan.R;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.mvp.IPresenter;

/**
 * 下载 FARO 扫描仪上的 fls 文件；extra "bundle" 中带 projectId
 */
public class FlsDownActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_faro_state)
    TextView mFaroState;
    @BindView(R.id.recycler_fls)
    RecyclerView mFlsRecycler;
    @BindView(R.id.recycler_fls_down)
    RecyclerView mDownRecycler;

    private long projectId;

    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_fls_down;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        projectId = bundle.getLong("projectId");
        setSupportActionBar(mToolbar);
        setTitle(R.string.fls_down_title);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }
}
