/*
 * Drives the login screen. It restores the last saved phone number and password, logs in through
 * ScanApi, then fetches the profile; on success it stores the user locally and opens HomeActivity.
 * The two network calls run in sequence, login first, with one progress dialog spanning both. One
 * disposable field holds whichever call is active, so cancelling the dialog disposes the current
 * request. setActivity must come before login and showAgreement, which use the activity, and a
 * one-time agreement dialog records acceptance in preferences.
 */
package com.lorrabex.scan.mvp.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.AlpcerLoginManager;
import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.custom.MyAlertDialog;
import com.lorrabex.scan.greendao.entity.FactoryUser;
import com.lorrabex.scan.greendao.gen.FactoryUserDb;
import com.lorrabex.scan.mvp.contract.LoginContract;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.utils.SpfManager;
import com.jess.arms.di.scope.ActivityScope;
import com.jess.arms.integration.AppManager;
import com.jess.arms.mvp.BasePresenter;
import com.jess.arms.widget.imageloader.ImageLoader;
import com.socks.library.KLog;
import com.jalnevo.utils.GetFileImg;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

@ActivityScope
public class LoginPresenter extends BasePresenter<LoginContract.Model, LoginContract.View> {
    private RxErrorHandler mErrorHandler;
    private Application mApplication;
    private ImageLoader mImageLoader;
    private AppManager mAppManager;
    private ScanApi mScanApi;
    private Activity mActivity;
    /**
     * Last saved user, or null if none could be read.
     */
    private Constant mConstant;
    /**
     * Holds the login call, then the profile call once getProfile replaces it; the dialog's cancel
     * listener disposes whichever it holds.
     */
    private Disposable disposable;

    private ProgressDialog mProgressDialog;
    private FactoryUserDb mFactoryUserDb;

    @Inject
    public LoginPresenter(LoginContract.Model model, LoginContract.View rootView
            , RxErrorHandler handler, Application application, ImageLoader imageLoader, AppManager appManager, ScanApi scanApi) {
        super(model, rootView);
        this.mErrorHandler = handler;
        this.mApplication = application;
        this.mImageLoader = imageLoader;
        this.mAppManager = appManager;
        this.mScanApi = scanApi;
        this.mFactoryUserDb = new FactoryUserDb();
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
        File projectLicFile = new File(GetFileImg.PROJECT_PATH);
        // mkdir creates only the last folder level and returns false when it already exists or its
        // parent is missing; the result is not used.
        boolean bool = projectLicFile.mkdir();
        getLastUser();
    }

    private void getLastUser() {
        try {
            // Same USER key that getProfile writes; any read failure leaves mConstant null and the
            // fields unfilled.
            mConstant = (Constant) SpfManager.deSerialization(SpfManager.getObject(mApplication, "USER"));
        } catch (IOException e) {
            e.printStackTrace();
            mConstant = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            mConstant = null;
        }
        if (mConstant != null) {
            mRootView.setLoginData(mConstant.telephone, mConstant.password);
        }
    }

    public void login(String username, String password) {
        // The dialog stays open across both requests and is closed in the result or error handler
        // of either one.
        mProgressDialog = MyAlertDialog.progressDialog(mActivity, ProgressDialog.STYLE_SPINNER, mActivity.getString(R.string.login_in));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (disposable != null) {
                    disposable.dispose();
                    disposable = null;
                }
            }
        });
        // The back key dismisses the dialog and so cancels the request; touching outside it does
        // not.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        disposable = mScanApi.login(username, password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(userNetResponse -> {
            KLog.e(userNetResponse.getMsg());
            // Code 0 means success. Only then is the profile fetched, with the dialog still
            // showing.
            if (userNetResponse.code == 0) {
                getProfile(userNetResponse.data,username,password);
            } else {
                mProgressDialog.cancel();
                mRootView.showMessage(userNetResponse.getMsg());
            }
        }, e -> {
            mProgressDialog.cancel();
            KLog.e(e);
            throwableStr(mApplication, e);
        });
        // Also registered with the base presenter's disposables.
        addDispose(disposable);
    }

    /**
     * Second step: the account from login and the typed credentials become the saved user once the
     * profile arrives.
     */
    private void getProfile(FactoryUser user,String username, String password) {
        disposable = mScanApi.getProfile().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                profileNetResponse -> {
                    mProgressDialog.cancel();
                    KLog.e(profileNetResponse.getMsg());
                    // Needs code 0 and non-null data; otherwise a message is shown and the user
                    // stays on this screen.
                    if (profileNetResponse.code == 0) {
                        if (profileNetResponse.data != null) {
                            // Stores the user row, then two serialised records: FACTORY_USER with
                            // the uid and credentials, and USER with the credentials, name and
                            // company, which getLastUser and LocThetaPresenter read back.
                            mFactoryUserDb.initUser(user);
                            FactoryConstant mFactoryConstant = new FactoryConstant();
                            mFactoryConstant.uid = user.getUid();
                            mFactoryConstant.username = username;
                            mFactoryConstant.password = password;
                            SpfManager.saveObject(SpfManager.serialize(mFactoryConstant), mApplication, "FACTORY_USER");
                            Constant constant = new Constant();
                            constant.telephone = username;
                            constant.password = password;
                            constant.userId = user.getUid();
                            constant.userName = profileNetResponse.data.getName();
                            constant.companyId = profileNetResponse.data.getCompanyId();
                            constant.companyName = profileNetResponse.data.getCompany();
                            SpfManager.saveObject(SpfManager.serialize(constant), mApplication, "USER");
                            AlpcerLoginManager.getInstance().savePersonalInfo(profileNetResponse.data);
                            // The home screen is started before this screen finishes.
                            mRootView.launchActivity(new Intent(mActivity, HomeActivity.class));
                            mRootView.killMyself();
                        } else {
                            mRootView.showMessage("获取的个人信息为空");
                        }
                    } else {
                        mRootView.showMessage(profileNetResponse.getMsg());
                    }
                }
                , e -> {
                    mProgressDialog.cancel();
                    KLog.e(e);
                    throwableStr(mApplication, e);
                }
        );
        addDispose(disposable);
    }

    /**
     * Shows the agreement until it is accepted; when the stored flag reads 1 it returns at once.
     */
    public void showAgreement() {
        String flag = (String) SpfManager.getObject(mApplication.getApplicationContext(), "agreement");
        if ("1".equals(flag)) {
            return;
        }
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_agreement, null);
        TextView tv_agreement_sure = (TextView) dialogView.findViewById(R.id.dialog_agreement_btn_sure);
        TextView tv_agreement_cancel = (TextView) dialogView.findViewById(R.id.dialog_agreement_btn_cancel);
        WebView webView = (WebView) dialogView.findViewById(R.id.dialog_agreement_webview);
        webView.loadUrl("https://api.vendor.example/h5/vr/privacyAgreement.do");
        final AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
        ab.setView(dialogView);
        // Not cancelable, so the user must choose one of the two buttons.
        ab.setCancelable(false);
        final AlertDialog alertDialog = ab.create();
        tv_agreement_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the dialog and finishes the login screen without storing the
                // flag, so the dialog shows again next time.
                alertDialog.dismiss();
                mRootView.killMyself();
            }
        });
        tv_agreement_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Accepting stores 1, so later calls return early.
                SpfManager.saveObject("1", mApplication.getApplicationContext(), "agreement");
            }
        });
        // A transparent window background lets the custom layout define the dialog's look.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }

    @Override
    public void onDestroy() {
        // Drops app-scoped references after the base cleanup.
        super.onDestroy();
        this.mErrorHandler = null;
        this.mAppManager = null;
        this.mImageLoader = null;
        this.mApplication = null;
    }

}
