/*
 * Tests the device owner setting in Home against a fake backend. enterOwner opens the owner dialog
 * from the settings panel and confirms a phone number. One test checks that a number whose owner
 * has a device fills the label and the DeviceUtils singleton with the owner uid, device name,
 * spare Bluetooth MAC and camera number. The other checks that a later number with no device
 * clears both the label and the stored owner and camera.
 */
package com.lorrabex.scan;

import android.app.Application;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The device owner in Home's settings: a phone number looks the owner's device up on the server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceOwnerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /** Taps the owner title in the settings panel and confirms the number. */
    static void enterOwner(HomeActivity home, String phone) {
        home.findViewById(R.id.tv_equipment_owner_title).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(phone);
        // Confirming starts the server lookup; callers wait for the snackbar that reports how it
        // ended.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void ownerNumberFindsTheEnabledDeviceAndStoresIt() throws Exception {
        HomeActivity home = Screens.loginToHome();
        // Home's device lookup after login reports failure before any owner is entered.
        Screens.waitForSnackbar(home, app.getString(R.string.get_photographic_device_fail));
        Screens.pickHomeMenu(home, "设置");

        enterOwner(home, "13900000003");
        Screens.waitForSnackbar(home, app.getString(R.string.get_photographic_device_success));

        assertEquals("13900000003", ((TextView) home.findViewById(R.id.tv_equipment_owner_value)).getText().toString());
        DeviceUtils device = DeviceUtils.getInstance();
        // The lookup stores the owner and its device in the DeviceUtils singleton, not only in the
        // label.
        assertEquals(1003L, device.getDeviceOwnerUid());
        assertEquals("扫描车一号", device.getDeviceName());
        assertEquals("AA:BB:CC:DD:EE:02", device.getSpareBluetoothDevice().mac);
        assertEquals("00123456", device.getThetaDevice().num);
    }

    @Test
    public void anOwnerWithoutADeviceClearsTheStoredOne() throws Exception {
        HomeActivity home = Screens.loginToHome();
        Screens.pickHomeMenu(home, "设置");
        enterOwner(home, "13900000003");
        Screens.waitForSnackbar(home, app.getString(R.string.get_photographic_device_success));

        // A second number whose owner has no device replaces the first.
        enterOwner(home, "13800000002");
        Screens.waitForSnackbar(home, app.getString(R.string.get_photographic_device_fail));

        // The failed lookup empties the label and drops the stored owner and camera.
        assertEquals("", ((TextView) home.findViewById(R.id.tv_equipment_owner_value)).getText().toString());
        assertFalse(DeviceUtils.getInstance().hasDeviceOwnerPN());
        assertFalse(DeviceUtils.getInstance().hasThetaDevice());
    }
}
