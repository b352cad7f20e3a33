/*
 * Defines the view calls for the plan and station placement screen: text messages, binding any
 * RecyclerView adapter, showing a FrameLayout, removing or hiding a PlyMatrixBitmap, and
 * dismissing a popup. The Model adds nothing.
 */
package com.lorrabex.scan.mvp.contract;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.lorrabex.scan.mvp.model.entity.PlyMatrixBitmap;
import com.jess.arms.mvp.IModel;
import com.jess.arms.mvp.IView;
import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * <pre>
 *     desc   : 图纸、站点放置界面
 * </pre>
 */
public interface PlanFaroStandContract {
    //对于经常使用的关于UI的方法可以定义到IView中,如显示隐藏进度条,和显示文字消息
    interface View extends IView {
        void changeMsg(String msg);
        void showDialog(String strTip);
        <T> LifecycleTransformer<T> life();
        void setAdapter(RecyclerView.Adapter adapter);
        void showFrameBitList(FrameLayout frameLayout);
        void removePictureMatrix(PlyMatrixBitmap plyMatrixBitmap, boolean hidden);
        void dissMissPop();
    }

    //Model 层定义接口, 外部只需关心Model返回的数据,无需关心内部细节,及是否使用缓存
    interface Model extends IModel {

    }
}
