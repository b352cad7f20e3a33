/*
 * View callbacks for creating or editing a project: location text, a list adapter, a loop list
 * that can be shown and hidden, edit results, and an RxLifecycle transformer. The Model is empty.
 */
package com.lorrabex.scan.mvp.contract;

import com.lorrabex.scan.mvp.ui.adapter.LoopAdapter;
import com.jess.arms.base.DefaultAdapter;
import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;
import com.trello.rxlifecycle2.LifecycleTransformer;

public interface CreateProjectContract {
    //对于经常使用的关于UI的方法可以定义到BaseView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        void editSuccess();

        void setLocationDesc(String s);

        <T> LifecycleTransformer<T> life();

        void setAdapter(DefaultAdapter adapter);

        void setLoopAdapter(LoopAdapter loopAdapter);

        /**
         * showLoop and dissmissLoop form a pair around the loop adapter set by setLoopAdapter.
         */
        void showLoop();

        void dissmissLoop();

        void editData();
    }

    //Model层定义接口,外部只需关心model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {
    }
}
