/*
 * Eagerly created singleton, reached through getInstance, offering one app version check and
 * update entry point.
 */
package com.lorrabex.scan.utils;

public class AppUpdateUtils {
    private static AppUpdateUtils mInstance =new AppUpdateUtils();

    public static AppUpdateUtils getInstance(){
        return mInstance;
    }
    private AppUpdateUtils(){

    }
    public void checkAppVersionAndUpdate(){

    }
}
