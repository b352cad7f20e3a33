/*
 * Declares only a View, with no Model. It receives a bitmap, pixel and size texts, dialog text, a
 * UI change keyed by a px value, and an RxLifecycle transformer.
 */
package com.lorrabex.scan.mvp.contract;

import android.graphics.Bitmap;

import com.jess.arms.mvp.IView;
import com.trello.rxlifecycle2.LifecycleTransformer;

public interface DrawXyNewContract {
    interface View extends IView {
        void setBitmap(Bitmap bitmap);

        void setPxText(String pxTxt);

        void setWhText(String whTxt);

        void setDialogStr(String s);

        <T> LifecycleTransformer<T> life();

        void changeUi(int px);
    }
}
