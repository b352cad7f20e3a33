/*
 * Starts a service only when ActivityManager does not list it as running, matching entries by
 * fully qualified class name.
 */
package com.lorrabex.scan.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.lorrabex.scan.MyAppclication;

/**
 * 服务工具
 */
public class ServiceUtil {

    /**
     * 服务没有在运行时启动它
     */
    public static void checkAndKeepServiceRunning(Class<?> serviceClass) {
        Context context = MyAppclication.getInstance().getApplicationContext();
        if (!isServiceRunning(context, serviceClass)) {
            context.startService(new Intent(context, serviceClass));
        }
    }

    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions getRunningServices reports only this app's own services, so
        // the check works for this app's services.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
