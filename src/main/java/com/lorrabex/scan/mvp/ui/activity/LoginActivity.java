/*
 * Sets up the login screen: it fills in the last saved username, requests runtime permissions, and
 * sends trimmed, non-empty credentials to the presenter. On first run it also derives a device
 * UUID and keeps it in default shared preferences so later runs reuse it. Results return through
 * setLoginData and the message methods.
 */
package com.lorrabex.scan.mvp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorrabex.scan.R;
import com.lorrabex.scan.base.BaseUrl;
import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.di.component.DaggerLoginComponent;
import com.lorrabex.scan.di.module.LoginModule;
import com.lorrabex.scan.mvp.contract.LoginContract;
import com.lorrabex.scan.mvp.presenter.LoginPresenter;
import com.lorrabex.scan.service.RealtimeBillingService;
import com.lorrabex.scan.utils.SpfManager;
import com.jess.arms.base.BaseActivity;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.utils.Preconditions;
import com.jess.arms.utils.UiUtils;
import com.socks.library.KLog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.UUID;

/**
 * ## 登录首页
 *
 */
public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginContract.View {
    @BindView(R.id.username)
    TextInputLayout userName;
    @BindView(R.id.password)
    TextInputLayout password;
    private FactoryConstant mConstant;


    @Override
    public void setupActivityComponent(@NonNull AppComponent appComponent) {
        DaggerLoginComponent
                .builder()
                .appComponent(appComponent)
                .loginModule(new LoginModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_login;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        if (BaseUrl.APP_STATUS != 1){
            BaseUrl.changeNet(this);
        }
        mPresenter.setActivity(this);
        // showAgreement and the permission request run before the username is filled in.
        mPresenter.showAgreement();
        requestPermissions();
        //如果本地有保存的用户名,则直接填充
        initUserName();
        RealtimeBillingService.stopAndClearLocalCachedRecord();
        initPhoneDeviceUid();
    }

    private void initPhoneDeviceUid() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String uuid = null;
        // The UUID is computed only when none is stored, so it stays the same across launches.
        if (prefs.getString("phoneDeviceUid", null) == null) {
            final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                // Both UUID halves come from the same hash: the high half is the hash widened to
                // long, the low half is the hash shifted 32 bits. A hash of 1 gives
                // 00000000-0000-0001-0000-000100000000.
                UUID deviceId = new UUID(androidId.hashCode(), ((long) androidId.hashCode() << 32));
                uuid = deviceId.toString();
            } else {
                // Because concatenation starts from a string, each length modulo 10 is appended as
                // a single digit. Lengths 12, 7, 5, 6, 9 and 10 give "35275690".
                String uniqueID = "35" +
                        Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                        Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                        Build.PRODUCT.length() % 10;
                String serial="serial";
                try {
                    // The field is read by reflection as a static; any failure keeps the literal
                    // fallback.
                    serial = Build.class.getField("SERIAL").get(null).toString();
                } catch (Exception e) {
                    // ignored
                }
                UUID deviceId = new UUID(uniqueID.hashCode(), serial.hashCode());
                uuid = deviceId.toString();
            }
            // apply() writes in the background, so the value is not on disk when this method
            // returns.
            prefs.edit().putString("phoneDeviceUid", uuid).apply();
        }

    }


    private void initUserName() {
        //如果本地有保存的用户名,则直接填充
        try {
            // Any read or class error leaves mConstant null, and the fields then stay empty.
            mConstant = (FactoryConstant) SpfManager.deSerialization(
                    SpfManager.getObject(getApplication(), "FACTORY_USER"));
        } catch (IOException e) {
            e.printStackTrace();
            mConstant = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            mConstant = null;
        }
        if (mConstant != null) {
            userName.getEditText().setText(mConstant.username);
            // Focus moves to the password because the username is already filled.
            password.getEditText().requestFocus();
        }
    }

    private void requestPermissions() {
        //请求运行时权限
        RxPermissions permissions = new RxPermissions(this);

        // requestEach emits one Permission per name, so each denial shows its own snackbar.
        permissions.requestEach(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    // 用户已经同意该权限
                    KLog.d(TAG, permission.name + " is granted.");
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    KLog.d(TAG, permission.name + " is denied. More info should be provided.");
                    UiUtils.snackbarText(getString(R.string.do_not_have_permission));
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    KLog.d(TAG, permission.name + " is denied.");
                    UiUtils.snackbarText(getString(R.string.do_not_have_permission));
                }
            }
        });
    }


    @OnClick({R.id.login_btn}) // 可以添加更多ID
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                String userNameEt = userName.getEditText().getText().toString().trim();
                String passwordEt = password.getEditText().getText().toString().trim();
                // Checked after trimming, so input made only of spaces counts as empty.
                if (userNameEt.isEmpty() || passwordEt.isEmpty()) {
                    showMessage(getString(R.string.name_pass_null));
                } else {
                    mPresenter.login(userNameEt, passwordEt);
                }

                break;
            default:
                break;
        }
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMessage(@NonNull String message) {
        Preconditions.checkNotNull(message);
        UiUtils.snackbarText(message);
    }

    @Override
    public void launchActivity(@NonNull Intent intent) {
        Preconditions.checkNotNull(intent);
        UiUtils.startActivity(intent);
    }

    @Override
    public void killMyself() {
        finish();
    }

    @Override
    public void setLoginData(String userNameStr, String passwordStr) {
        // Overwrites both fields, including any text the user typed.
        userName.getEditText().setText(userNameStr);
        password.getEditText().setText(passwordStr);
    }

}
