package com.lorrabex.scan.mvp.contract;

import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;
import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * <pre>
 *     desc   : 创建工厂项目界面
 * </pre>
 */
public interface CreateFactoryProjectContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        <T> LifecycleTransformer<T> life();

        /**
         * 显示定位地址
         */
        void setLocationDesc(String address);

        /**
         * 项目创建成功,回传项目uid
         */
        void notifyProjectAdded(long projectId);
    }

    //Model 层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {
    }
}
