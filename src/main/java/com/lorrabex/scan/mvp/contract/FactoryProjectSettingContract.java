/*
 * View callbacks for the factory project settings screen: phone, description, tag list, and the
 * states of the opened and online switches. The Model is empty.
 */
package com.lorrabex.scan.mvp.contract;

import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;

import java.util.List;

/**
 * <pre>
 *     desc   : 工厂项目设置界面
 * </pre>
 */
public interface FactoryProjectSettingContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        void setProjectPhoneNum();

        void setProjectDescription(String disp);

        void getProjectTagsRet(List<String> tags);

        /**
         * 只改变开关显示状态,不触发修改
         */
        void setProjectOpenedViewStatusOnly(boolean opened);

        /**
         * Like the opened switch above, this only updates the displayed online state without
         * triggering a change.
         */
        void setProjectOnlineViewStatusOnly(boolean online);
    }

    //Model 层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {
    }
}
