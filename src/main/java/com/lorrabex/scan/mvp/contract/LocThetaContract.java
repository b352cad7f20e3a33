/*
 * View callbacks for a standing position's THETA page. It covers a card adapter, file names,
 * progress display, moving to a card, errors, a saved hotspot, and the camera's ip and password,
 * plus an RxLifecycle transformer. The Model is empty.
 */
package com.lorrabex.scan.mvp.contract;

import com.jalnevo.model.AccessPoint;
import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;
import com.lorrabex.scan.mvp.ui.adapter.CardAdapter;
import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * 站点的 THETA 页
 */
public interface LocThetaContract {
    interface View extends IView {
        void setAdapter(CardAdapter adapter);

        <T> LifecycleTransformer<T> life();

        void setThetaFileName(String fileName);

        void showProgress(String content);

        void hideProgress();

        //滑到第 position 张
        void move(int position);

        void getThetaName(String fileName);

        void getThetaError(String error);

        //相机已保存的热点
        void showClints(AccessPoint accessPoint);

        /**
         * Receives the camera's ip together with a password string.
         */
        void getThetaIp(String ip, String psw);
    }

    interface Model extends IModel {
    }
}
