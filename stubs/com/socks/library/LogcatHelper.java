/**
 * Stand-in for LogcatHelper (com.socks.library), which no registry serves: start() runs
 * `logcat` (an app sees only its own lines) on a thread and appends its output to files/log/logcat-yyyyMMdd.log
 * in the app's files dir; stop() ends the capture.
 */
package com.socks.library;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogcatHelper {
    private static LogcatHelper sInstance;

    private final File mLogDir;
    private LogDumper mDumper;

    private LogcatHelper(Context context) {
        mLogDir = new File(context.getFilesDir(), "log");
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LogcatHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void start() {
        if (mDumper != null && mDumper.isAlive()) {
            return;
        }
        mLogDir.mkdirs();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        mDumper = new LogDumper(new File(mLogDir, "logcat-" + day + ".log"));
        mDumper.start();
    }

    public synchronized void stop() {
        if (mDumper != null) {
            mDumper.stopDump();
            mDumper = null;
        }
    }

    private static class LogDumper extends Thread {
        private final File mFile;
        private volatile boolean mRunning = true;
        private Process mLogcat;

        LogDumper(File file) {
            super("LogcatHelper");
            mFile = file;
        }

        void stopDump() {
            mRunning = false;
            if (mLogcat != null) {
                mLogcat.destroy();
            }
        }

        @Override
        public void run() {
            try (Writer out = new FileWriter(mFile, true)) {
                mLogcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(mLogcat.getInputStream()));
                String line;
                while (mRunning && (line = reader.readLine()) != null) {
                    out.write(line);
                    out.write('\n');
                    out.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (mLogcat != null) {
                    mLogcat.destroy();
                }
            }
        }
    }
}
