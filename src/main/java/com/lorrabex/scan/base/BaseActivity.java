/*
 * Wires each screen's toolbar as soon as its layout is set. For that reason, setToolTitle,
 * setToolbar and setToolbarFinish only work after setContentView has run.
 */
package com.lorrabex.scan.base;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorrabex.scan.R;
import com.jess.arms.mvp.IPresenter;

/**
 * 项目界面基类。每个子类的布局都带一个 id 为 toolbar 的 Toolbar，这里把它设为 ActionBar，
 * 默认显示返回箭头，点击关闭界面；子类可以改标题、图标和点击事件。
 */
public abstract class BaseActivity<P extends IPresenter> extends com.jess.arms.base.BaseActivity<P> {
    private Toolbar mToolbar;

    /**
     * MVPArms 的 onCreate 在这里放入布局，之后才调用 initData，所以子类在 initData 里就能使用标题栏。
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The layout must contain a view with id toolbar; otherwise mToolbar is null and the calls
        // below fail.
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    /**
     * 设置标题栏标题
     */
    public void setToolTitle(int titleRes) {
        // The title goes to the toolbar because the toolbar was installed as the support ActionBar
        // in setContentView.
        setTitle(titleRes);
    }

    /**
     * 设置标题栏左侧图标
     */
    public void setToolbar(int iconRes) {
        mToolbar.setNavigationIcon(iconRes);
    }

    /**
     * 替换标题栏左侧图标的点击事件（默认关闭界面）
     */
    public void setToolbarFinish(View.OnClickListener listener) {
        mToolbar.setNavigationOnClickListener(listener);
    }
}
