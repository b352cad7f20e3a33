/*
 * Declares what a presenter may ask of the factory operation view: showing or hiding the confirm
 * menu, binding the list adapter, setting a label and two image names, and driving a cancellable
 * progress dialog. The Model adds nothing beyond IModel.
 */
package com.lorrabex.scan.mvp.contract;

import android.content.DialogInterface;

import com.lorrabex.scan.mvp.ui.adapter.FactoryOperationListAdapter;
import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;
import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * <pre>
 *     desc   : 工厂施工操作界面
 * </pre>
 */
public interface FactoryOperationContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        /**
         * 显示操作对话框
         */
        void showConfirmMenu(boolean show);

        <T> LifecycleTransformer<T> life();

        long getProjectId();

        void setAdapter(FactoryOperationListAdapter adapter);

        void mark(String label);

        void setHeadImgName(String name);

        void setWorkingImgName(String name);

        /**
         * max is the progress bar's upper bound, and the listener runs when the user cancels the
         * dialog.
         */
        void showProgressDialog(String message, int max, DialogInterface.OnCancelListener onCancelListener);

        void hideProgressDialog();

    }

    //Model 层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {
    }
}
