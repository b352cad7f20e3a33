/*
 * Empty view and model contracts that only tie the album screen into the framework's MVP base
 * types.
 */
package com.jalnevo.mvp.contract;

import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;

/**
 * theta 相册（手机上的照片 / 相机上的照片）
 */
public interface ThetaMContract {

    interface View extends IView {
    }

    interface Model extends IModel {
    }
}
