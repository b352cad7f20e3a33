/*
 * Declares what a presenter may ask of the plan operation view: the confirm menu, the list
 * adapter, the checked image name and a cancellable progress dialog. The Model stays empty.
 */
package com.lorrabex.scan.mvp.contract;

import android.content.DialogInterface;

import com.lorrabex.scan.mvp.ui.adapter.PlanOperationListAdapter;
import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;
import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * <pre>
 *     desc   : 图纸施工操作界面
 * </pre>
 */
public interface PlanOperationContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        /**
         * 显示操作对话框
         */
        void showConfirmMenu(boolean show);

        <T> LifecycleTransformer<T> life();

        void setAdapter(PlanOperationListAdapter adapter);

        void setCheckedImgName(String name);

        /**
         * max sets the bar's upper bound, and the listener fires on cancel.
         */
        void showProgressDialog(String message, int max, DialogInterface.OnCancelListener onCancelListener);

        void hideProgressDialog();

    }

    //Model 层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {

    }
}
