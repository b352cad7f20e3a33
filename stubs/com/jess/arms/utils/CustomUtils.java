/**
 * Stand-in for CustomUtils of the project's MVPArms copy (com.jess.arms.utils), which no
 * registry serves: small formatting helpers.
 */
package com.jess.arms.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomUtils {

    /**
     * 当前时间
     *
     * @param pattern SimpleDateFormat 格式, 如 "yyyyMMddHHmmss"
     */
    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
