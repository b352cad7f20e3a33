/**
 * Stand-in for KLog (com.socks.library), which no registry serves: writes each message to
 * android.util.Log under the tag given, or under the calling class name when no tag is given.
 * Throwables are logged with their stack trace.
 */
package com.socks.library;

import android.util.Log;

public final class KLog {

    private KLog() {
    }

    public static void d(Object msg) {
        print(Log.DEBUG, null, msg);
    }

    public static void d(String tag, Object... msgs) {
        print(Log.DEBUG, tag, join(msgs));
    }

    public static void i(Object msg) {
        print(Log.INFO, null, msg);
    }

    public static void i(String tag, Object... msgs) {
        print(Log.INFO, tag, join(msgs));
    }

    public static void e(Object msg) {
        print(Log.ERROR, null, msg);
    }

    public static void e(String tag, Object... msgs) {
        print(Log.ERROR, tag, join(msgs));
    }

    private static Object join(Object[] msgs) {
        if (msgs.length == 1) {
            return msgs[0];
        }
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            sb.append(msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : msg).append(' ');
        }
        return sb.toString().trim();
    }

    private static void print(int priority, String tag, Object msg) {
        if (tag == null) {
            tag = callerTag();
        }
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        // Messages carry no call-site location and long text is not split into chunks, unlike
        // KLog, which prefixes file and line and splits long messages.
        Log.println(priority, tag, text);
    }

    /** 调用者的类名，如 "LoginActivity" */
    private static String callerTag() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String cls = element.getClassName();
            if (!cls.equals(KLog.class.getName())) {
                cls = cls.substring(cls.lastIndexOf('.') + 1);
                int inner = cls.indexOf('$');
                return inner > 0 ? cls.substring(0, inner) : cls;
            }
        }
        return "KLog";
    }
}
