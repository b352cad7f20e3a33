/*
 * Application subclass that builds process-wide state once in onCreate and exposes it through a
 * static instance. The state covers an uncaught-exception handler, the server addresses, the
 * Dagger AppComponent, a greenDAO session on factory.db, and background device polling.
 * getInstance returns null until onCreate has run. The ScanApi slot stays null until some caller
 * uses setScanApi.
 */
package com.lorrabex.scan;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.jess.arms.base.App;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.di.component.DaggerAppComponent;
import com.jess.arms.di.module.AppModule;
import com.jess.arms.di.module.ClientModule;
import com.lorrabex.scan.base.BaseUrl;
import com.lorrabex.scan.exception.ShowExceptionActivity;
import com.lorrabex.scan.greendao.gen.DaoMaster;
import com.lorrabex.scan.greendao.gen.DaoSession;
import com.lorrabex.scan.retrofit.ScanApi;
import com.lorrabex.scan.utils.DeviceStateManager;

/**
 * 应用入口：建立全局的 AppComponent 和 greenDAO 的 DaoSession
 */
public class MyAppclication extends Application implements App {
    /**
     * Set in onCreate; before that, getInstance returns null.
     */
    private static MyAppclication instance;
    private AppComponent mAppComponent;
    private DaoSession mDaoSession;
    // 现场页打开后共享给站点的连线等后台工作
    private ScanApi mScanApi;

    public static MyAppclication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so any code reached from the later setup steps that calls getInstance
        // sees this object.
        instance = this;
        //未捕获的异常交给 ShowExceptionActivity 显示，再结束进程
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // The stack trace travels as the string extra "exception". FLAG_ACTIVITY_NEW_TASK is
            // needed because the start comes from an application context rather than an activity.
            startActivity(new Intent(this, ShowExceptionActivity.class).putExtra("exception", Log.getStackTraceString(e))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Process.killProcess(Process.myPid());
        });
        // Fills BaseUrl.URL and BaseUrl.wifiIp from string resources before the component is
        // built.
        BaseUrl.changeNet(this);
        mAppComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .clientModule(new ClientModule())
                .build();
        //AppManager 从第一个界面起跟踪当前界面
        mAppComponent.appManager();
        // DevOpenHelper opens factory.db, creating it if needed, synchronously during startup. The
        // one resulting session is shared through getDaoSession.
        mDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "factory.db").getWritableDb()).newSession();
        //后台轮询 theta 相机和 FARO 扫描仪是否连在手机热点上
        DeviceStateManager.getInstance().detectDeviceState();
        DeviceStateManager.getInstance().detectFaroState();
    }

    @Override
    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public ScanApi getScanApi() {
        return mScanApi;
    }

    /**
     * Replaces any earlier value, and passing null clears it.
     */
    public void setScanApi(ScanApi scanApi) {
        mScanApi = scanApi;
    }
}
