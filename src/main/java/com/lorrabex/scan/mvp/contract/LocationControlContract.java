/*
 * View callbacks for the standing position control screen. They cover connection and progress
 * dialogs, Wi-Fi scan results to choose from, connection results, network and Wi-Fi state,
 * standing data, and confirmation of a changed id, plus an RxLifecycle transformer. The Model is
 * empty.
 */
package com.lorrabex.scan.mvp.contract;

import android.net.wifi.ScanResult;

import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;
import com.lorrabex.scan.retrofit.response.StandThetaResponse;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.List;

/**
 * 站点控制界面: 连接 FARO、THETA、相机, 站点数据, 改站点编号
 */
public interface LocationControlContract {
    interface View extends IView {
        //连接设备中, 取消时停止连接
        void showDialog(String content);

        void dismissDialog();

        void showChooseWifiDialog(List<ScanResult> list);

        /**
         * Unlike showDialog, the caller decides here whether the dialog can be cancelled.
         */
        void showProgressDialog(String content, boolean cancelable);

        void dismissProgressDialog();

        //设备连接成功
        void flashWifiOk(String projectName);

        void connectErorr(String error);

        void getAllStandData(StandThetaResponse body);

        //相机连接时 Wi-Fi 断开
        void connectTheta();

        /**
         * The level value is passed through as given, together with the Wi-Fi name.
         */
        void setWifiState(String wifiName, int level);

        void netWork(boolean status);

        <T> LifecycleTransformer<T> life();

        void changeIdOk(String id);
    }

    interface Model extends IModel {
    }
}
