/*
 * View callbacks for taking panorama photos: camera connection and state, button and whole-screen
 * enablement, camera system info, and running code on the UI thread, plus an RxLifecycle
 * transformer. The Model is empty.
 */
package com.lorrabex.scan.mvp.contract;

import com.hozo.camera.library.cameramanager.HZSystemInfoModel;
import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;
import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * <pre>
 *     desc   : 拍摄全景照片
 * </pre>
 */
public interface TakePhoto2Contract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        void setCameraConnectState(boolean connected);

        void setTakePhotoButtonEnable(boolean enable);

        /**
         * 设置界面可操作状态
         */
        void setOperationEnable(boolean enable);

        void setCameraState(String str);

        /**
         * 在主线程中执行
         */
        void runOnUI(Runnable runnable);

        <T> LifecycleTransformer<T> life();

        /**
         * Receives the camera library's HZSystemInfoModel as it arrives.
         */
        void updateCameraSystemInfo(HZSystemInfoModel hzSystemInfoModel);
    }

    //Model 层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {
    }
}
