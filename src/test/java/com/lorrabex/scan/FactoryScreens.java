package com.lorrabex.scan;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.mvp.ui.activity.CreateFactoryProjectActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.utils.DeviceUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps to the create-project screen: Home with the device owner fetched through Home's owner
 * dialog, then Home's add button.
 */
final class FactoryScreens {
    /** The seed owner of the device with IMEI {@link #IMEI}. */
    static final String OWNER = "13900000003";
    static final String IMEI = "861234567890123";

    private FactoryScreens() {
    }

    /** Logs in and fetches the owner's device through Home's owner dialog. */
    static HomeActivity homeWithOwner() throws Exception {
        HomeActivity home = Screens.loginToHome();
        home.findViewById(R.id.tv_equipment_owner_title).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(OWNER);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(() -> DeviceUtils.getInstance().hasDeviceOwnerPN());
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Home's add button opens the create screen for a result. */
    static CreateFactoryProjectActivity openCreate(HomeActivity home) {
        home.findViewById(R.id.btn_add_project).performClick();
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CreateFactoryProjectActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CreateFactoryProjectActivity.class, next).setup().get();
    }

    /** Fills the name, picks the type from the type dialog and, if given, types the IMEI. */
    static void fill(CreateFactoryProjectActivity create, String name, int type, String imei) {
        ((EditText) create.findViewById(R.id.et_factory_project_name)).setText(name);
        if (type >= 0) {
            create.findViewById(R.id.ll_project_type).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, type, type);
        }
        if (imei != null) {
            ((EditText) create.findViewById(R.id.et_imei)).setText(imei);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps a view once ButterKnife's click debounce has been released, and lets the screen answer. */
    static void click(Activity activity, int id) {
        ShadowLooper.idleMainLooper();
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the clock run (AMap's location client and the POI search work on timers and threads)
     * until the condition holds, for at most 60 s of the screen's time.
     */
    static void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        if (!condition.call()) {
            throw new AssertionError("timed out waiting");
        }
    }
}
