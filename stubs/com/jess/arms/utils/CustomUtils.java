/**
 * Stand-in for CustomUtils of the project's MVPArms copy (com.jess.arms.utils), which no
 * registry serves: small formatting helpers, and deleting a file.
 */
package com.jess.arms.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomUtils {

    /**
     * 当前时间
     *
     * @param pattern SimpleDateFormat 格式, 如 "yyyyMMddHHmmss"
     */
    /** 删除文件，成功时返回 true */
    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** 字符串中的数字, 如 "THETAYL00123456" 得 "00123456" */
    public static String strNum(String str) {
        return str.replaceAll("\\D", "");
    }
}
