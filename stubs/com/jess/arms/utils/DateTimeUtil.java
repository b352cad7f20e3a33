/** Stand-in for DateTimeUtil of the project's MVPArms copy (com.jess.arms.utils), which no registry serves: times formatted with a pattern. */
package com.jess.arms.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    public static String getNowTime(String pattern) {
        return getTimeFromMillisecond(System.currentTimeMillis(), pattern);
    }

    public static String getTimeFromMillisecond(long millisecond, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millisecond));
    }
}
