package com.lorrabex.scan;

import android.app.Service;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Switch;

import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.service.FactoryAutoUploadService;
import com.lorrabex.scan.service.UploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The upload services as Android runs them: the ones Home (or a screen) asked to start are created
 * and started; a test stops them at its end, so none stays on the event bus.
 */
final class UploadScreens {
    private static final List<ServiceController<? extends Service>> RUNNING = new ArrayList<>();

    private UploadScreens() {
    }

    /** Creates and starts the picture and file upload services the app asked to start. */
    static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(UploadService.class.getName()) && !running(UploadService.class)) {
                RUNNING.add(Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1));
            } else if (name.equals(FactoryAutoUploadService.class.getName()) && !running(FactoryAutoUploadService.class)) {
                RUNNING.add(Robolectric.buildService(FactoryAutoUploadService.class, intent).create().startCommand(0, 1));
            }
        }
    }

    private static boolean running(Class<? extends Service> type) {
        for (ServiceController<? extends Service> controller : RUNNING) {
            if (type.isInstance(controller.get())) {
                return true;
            }
        }
        return false;
    }

    static void stopServices() {
        for (ServiceController<? extends Service> controller : RUNNING) {
            controller.destroy();
        }
        RUNNING.clear();
    }

    /**
     * Waits like Backend.waitFor while the phone's clock runs (100 ms a step): the file service
     * starts its next file on a timer, which Robolectric's clock holds until the test moves it.
     */
    static void waitWhileTimePasses(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Home's lease switch turned on (the lease must be paid by the test's data), which opens master projects. */
    static void startLease(HomeActivity home) throws Exception {
        ((Switch) home.findViewById(R.id.switch_charging)).setChecked(true);
        Backend.waitFor(() -> home.getString(R.string.start_billing).equals(Screens.snackbar(home)));
    }

    /** Taps the positive button of the confirm dialog in front. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
