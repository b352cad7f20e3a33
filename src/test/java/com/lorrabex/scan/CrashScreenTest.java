/*
 * Calls the default uncaught-exception handler directly, as the runtime would. It checks that the
 * process is recorded as killed and that ShowExceptionActivity is started. It also checks that the
 * started screen shows the exception's class and message.
 */
package com.lorrabex.scan;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.lorrabex.scan.exception.ShowExceptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An exception nobody catches opens ShowExceptionActivity with its cause, and the process ends. */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    @Test
    public void anUncaughtExceptionShowsItsCause() throws Exception {
        // The application is fetched first, so the activity the handler starts can be read from
        // its shadow afterwards.
        Application app = RuntimeEnvironment.getApplication();
        // what the runtime does with an exception nobody catches on a thread
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("工程文件损坏"));

        // ShadowProcess only records the kill, so the test keeps running and can still inspect the
        // started screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowExceptionActivity.class.getName(), shown.getComponent().getClassName());
        ShowExceptionActivity screen = Robolectric.buildActivity(ShowExceptionActivity.class, shown).setup().get();
        String cause = ((TextView) screen.findViewById(R.id.tv_cause)).getText().toString();
        // The shown text is passed as the failure message, so a failed check prints what the
        // screen actually displayed.
        assertTrue(cause, cause.contains("java.lang.IllegalStateException: 工程文件损坏"));

    }
}
