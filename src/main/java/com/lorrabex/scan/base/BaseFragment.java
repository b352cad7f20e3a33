/*
 * Base fragment that splits view creation from ButterKnife binding: subclasses return a view from
 * createView, and the base class binds it and later releases the bindings.
 */
package com.lorrabex.scan.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 项目 Fragment 基类：子类在 createView 中给出视图，这里绑定 ButterKnife，视图销毁时解绑。
 */
public abstract class BaseFragment extends Fragment {
    private Unbinder mUnbinder;

    public abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // Binding happens after createView, so the annotated fields resolve against the view that
        // was just returned.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view references, so the fragment does not keep the destroyed
        // view hierarchy alive.
        mUnbinder.unbind();
    }
}
