/*
 * Declares what a presenter may ask of the home view: enabling project operations, binding two
 * list adapters, showing a message, going back to settings, toggling the billing counter and
 * switch, and showing the device owner number and the current language. The Model adds nothing
 * beyond IModel.
 */
package com.lorrabex.scan.mvp.contract;

import com.lorrabex.scan.mvp.ui.adapter.ReleaseSpaceListAdapter;
import com.jess.arms.base.DefaultAdapter;
import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;
import com.trello.rxlifecycle2.LifecycleTransformer;

public interface HomeContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        /**
         * 设置界面可操作状态
         *
         * @param enable
         */
        void setProjectOperationEnable(boolean enable);

        /**
         * Takes the base DefaultAdapter type, so any adapter built on it can be bound here.
         */
        void setAdapter(DefaultAdapter adapter);

        void setReleaseListAdapter(ReleaseSpaceListAdapter adapter);

        <T> LifecycleTransformer<T> life();

        void showDialog(String message);

        void backToSettingView();

        void setBillingCounterVisible(boolean visible);

        void setBillingSwitchDispStatus(boolean status);

        /**
         * 显示拍摄设备编号
         * @param ownerPn
         */
        void showPhotographicDeviceOwnerPN(String ownerPn);

        /**
         * 显示当前选中的语言
         * @param language
         */
        void setShowingLanguage(String language);
    }

    //Model 层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {
    }
}
