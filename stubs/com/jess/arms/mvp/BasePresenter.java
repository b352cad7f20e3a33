/**
 * Stand-in for MVPArms (com.jess.arms), which no registry serves: holds the model and the view,
 * collects the Rx subscriptions to dispose them with the screen, and turns a failed request into
 * a message for the user.
 */
package com.jess.arms.mvp;

import android.content.Context;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

public class BasePresenter<M extends IModel, V extends IView> implements IPresenter {
    protected final String TAG = this.getClass().getSimpleName();
    protected CompositeDisposable mCompositeDisposable;
    protected M mModel;
    protected V mRootView;

    /**
     * Keeps both references unchecked, where MVPArms rejects a null model or view with
     * checkNotNull and then calls onStart.
     */
    public BasePresenter(M model, V rootView) {
        this.mModel = model;
        this.mRootView = rootView;
    }

    public BasePresenter(V rootView) {
        this.mRootView = rootView;
    }

    public BasePresenter() {
    }

    public void addDispose(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public void unDispose() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    /**
     * 把请求的异常转成给用户看的文字并提示
     */
    public String throwableStr(Context context, Throwable e) {
        String msg;
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            msg = "网络不可用，请检查网络";
        } else if (e instanceof SocketTimeoutException) {
            msg = "请求网络超时";
        } else if (e instanceof HttpException) {
            msg = "服务器错误 " + ((HttpException) e).code();
        } else {
            msg = "请求失败：" + e.getMessage();
        }
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        return msg;
    }

    @Override
    public void onDestroy() {
        unDispose();
        if (mModel != null) {
            mModel.onDestroy();
        }
        this.mModel = null;
        this.mRootView = null;
        this.mCompositeDisposable = null;
    }
}
