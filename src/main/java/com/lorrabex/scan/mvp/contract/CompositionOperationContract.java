/*
 * Interface set for the composition operation screen. The View receives its two list adapters,
 * gives an RxLifecycle transformer that binds streams to its lifecycle, starts capture or import
 * of material, and shows a progress dialog. The Model adds nothing to IModel.
 */
package com.lorrabex.scan.mvp.contract;

import android.content.DialogInterface;

import com.lorrabex.scan.mvp.ui.adapter.CompositionListAdapter;
import com.lorrabex.scan.mvp.ui.adapter.CompositionMaterialListAdapter;
import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;
import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * <pre>
 *     desc   : 合成施工操作界面
 * </pre>
 */
public interface CompositionOperationContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        /**
         * Both adapters arrive in one call: one for the composition list, one for its material
         * list.
         */
        void setAdapter(CompositionListAdapter adapter, CompositionMaterialListAdapter materialAdapter);

        <T> LifecycleTransformer<T> life();

        /**
         * 拍摄素材
         */
        void takeMaterial(long loadTheta);

        /**
         * 导入素材
         */
        void importMaterial(long loadTheta);

        /**
         * Pairs with hideProgressDialog; the cancel listener is the DialogInterface callback run
         * when the dialog is cancelled.
         */
        void showProgressDialog(String message, int timeoutSeconds, DialogInterface.OnCancelListener cancelListener);

        void hideProgressDialog();
    }

    //Model 层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {
    }
}
