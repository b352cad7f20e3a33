/*
 * View callbacks for the plan project label screen: a confirm menu, the list adapter, marking a
 * label, and two image names. The Model is empty.
 */
package com.lorrabex.scan.mvp.contract;

import com.lorrabex.scan.mvp.ui.adapter.PlanLabelOperationListAdapter;
import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;

/**
 * <pre>
 *     desc   : 平面图项目的标签管理界面
 * </pre>
 */
public interface PlanLabelOperationContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        /**
         * 显示操作对话框
         */
        void showConfirmMenu(boolean show);

        void setAdapter(PlanLabelOperationListAdapter adapter);

        void mark(String label);

        /**
         * The header image name and the working image name are set separately.
         */
        void setHeadImgName(String name);

        void setWorkingImgName(String name);
    }

    //Model 层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {

    }
}
