/*
 * Drives Home's settings panel against a backend seeded from home/projects.json. The settings
 * helper logs in, opens the panel from Home's menu and fills the password field. After that, taps,
 * dialog inputs and list picks go through the small helpers below. Device fields confirmed in
 * MaterialDialogs are checked on screen and in DeviceUtils. Theta and Bluetooth choices come from
 * a fake camera and from hand-sent discovery broadcasts. Release space is checked against a real
 * file written under the SD card path. Teardown stops both the fake camera and the backend, so no
 * server outlives a test.
 */
package com.lorrabex.scan;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jess.arms.utils.SDCardHelper;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.mvp.ui.activity.LoginActivity;
import com.lorrabex.scan.utils.DeviceUtils;
import com.lorrabex.scan.utils.SpfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's settings panel behind the menu: the device behind its password (name, IMEI, Bluetooth MACs from discovery, the Theta camera from the hotspot's clients, register and update), release space, logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {
    /**
     * The Robolectric application, used to read string resources and the activities it was asked
     * to start.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.setUpPhone();
        Backend.start("src/test/resources/home/projects.json");
    }

    @After
    public void tearDown() throws Exception {
        ThetaCamera.stop();
        Backend.stop();
    }

    /** Opens the settings panel and types the password. */
    private static HomeActivity settings(String password) throws Exception {
        HomeActivity home = Screens.loginToHome();
        // The menu item is found by its shown text, "设置", so the match depends on that label.
        Screens.pickHomeMenu(home, "设置");
        ((EditText) home.findViewById(R.id.et_password)).setText(password);
        return home;
    }

    /** A tap; the screen's buttons take the next tap only once the main looper has run (ButterKnife's debounce). */
    private static void tap(HomeActivity home, int id) {
        // The first idle lets the previous tap's debounce expire, and the second runs whatever the
        // click posted, so the test reads the result only after it is on screen.
        ShadowLooper.idleMainLooper();
        home.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static MaterialDialog dialog() {
        // The cast throws ClassCastException if the latest dialog is not a MaterialDialog, so
        // callers use this only while one is expected.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void input(String text) {
        dialog().getInputEditText().setText(text);
        // Confirms through the positive action button, the same path as a user tapping OK after
        // typing.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Picks the row of the showing list dialog. */
    private static void pick(int row) {
        RecyclerView list = dialog().getRecyclerView();
        // The dialog's list is never laid out under Robolectric, so measuring it and laying it out
        // in a 1000 by 1000 box creates its row views before getChildAt can return one.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(row).performClick();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void aWrongPasswordRefusesTheDeviceSettings() throws Exception {
        // "654321" differs from the "123456" that the other device tests use to get in.
        HomeActivity home = settings("654321");
        tap(home, R.id.btn_device_name_add);
        Screens.waitForSnackbar(home, app.getString(R.string.wrong_password));
        // Only the dialog type is checked: the refusal must not open an input dialog, though some
        // other dialog may still be the latest.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    @Test
    public void theDeviceIsEditedHereAndRegisteredAndUpdatedOnTheServer() throws Exception {
        HomeActivity home = settings("123456");
        // Tapping the owner title opens an input; confirming a phone number sends a lookup to the
        // backend, and the get_photographic_device_success snackbar reports the reply.
        tap(home, R.id.tv_equipment_owner_title);
        input("13900000003");
        Screens.waitForSnackbar(home, app.getString(R.string.get_photographic_device_success));

        tap(home, R.id.btn_device_name_add);
        input("扫描车二号");
        tap(home, R.id.btn_imei_add);
        input("869999999999999");
        // Name and IMEI appear on screen as soon as each dialog is confirmed, with no server call
        // needed.
        assertEquals("扫描车二号", text(home, R.id.tv_device_name));
        assertEquals("869999999999999", text(home, R.id.tv_device_imei_num));

        // The device is registered first and updated afterwards, so the update works on a device
        // the backend already knows.
        tap(home, R.id.btn_device_add);
        Screens.waitForSnackbar(home, app.getString(R.string.add_device_success));
        tap(home, R.id.btn_device_update);
        // The update's confirmation dialog shows only after the backend answers, so the test waits
        // for it, then checks that it names the new IMEI before confirming.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && dialog().isShowing());
        assertTrue(dialog().getContentView().getText().toString().contains("869999999999999"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Screens.waitForSnackbar(home, app.getString(R.string.refresh_device_success));
    }

    @Test
    public void theThetaCameraIsPickedFromTheHotspotsClients() throws Exception {
        // The fake camera is started with the MAC it reports as a hotspot client, and that MAC
        // becomes the first row of the pick list.
        ThetaCamera.start("AA:BB:CC:DD:EE:09");
        HomeActivity home = settings("123456");
        tap(home, R.id.btn_theta_scan);
        pick(0);
        // "YL00999999" is shown in full, but the stored Theta number is the remaining "00999999".
        // The device address pairs the loopback address with the fake camera's port.
        input("YL00999999");

        assertEquals("AA:BB:CC:DD:EE:09", text(home, R.id.tv_device_theta_mac));
        assertEquals("YL00999999", text(home, R.id.tv_device_theta_num));
        assertEquals("127.0.0.1:" + ThetaCamera.PORT, DeviceUtils.getInstance().getThetaDevice().ip);
        assertEquals("00999999", DeviceUtils.getInstance().getThetaDevice().num);
    }

    @Test
    public void theBluetoothMacsArePickedFromDiscovery() throws Exception {
        HomeActivity home = settings("123456");
        tap(home, R.id.btn_bluetooth_scan);
        // The broadcast is sent after the scan tap, while the discovery list dialog is open to
        // receive the row.
        found(home, "11:22:33:44:55:01");
        // Each row's title is the MAC and the device name joined by a comma.
        assertEquals("11:22:33:44:55:01, SPP-R200", ((TextView) dialog().getRecyclerView().getChildAt(0).findViewById(R.id.md_title)).getText().toString());
        pick(0);
        // The spare scan uses the same list dialog, but its pick lands in DeviceUtils' spare
        // device, which is what gets checked below.
        tap(home, R.id.btn_spare_bluetooth_scan);
        found(home, "11:22:33:44:55:02");
        pick(0);

        assertEquals("11:22:33:44:55:01", text(home, R.id.tv_device_bluetooth_mac));
        assertEquals("11:22:33:44:55:02", DeviceUtils.getInstance().getSpareBluetoothDevice().mac);
    }

    /** Discovery finds a device: the adapter's ACTION_FOUND broadcast. */
    private static void found(HomeActivity home, String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // The shadow gives the device a name, so its list row shows both parts.
        shadowOf(device).setName("SPP-R200");
        home.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The broadcast is delivered on the main looper, so idling it lets the receiver add the
        // row before the test reads it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void releaseSpaceDeletesTheCheckedProjectsPhotos() throws Exception {
        // A 1 MiB photo under project 5001's thetas folder gives release space something to
        // delete.
        File thetas = new File(SDCardHelper.getSDCardBaseDir() + "/AlpcerFactory/Projects/5001/thetas");
        thetas.mkdirs();
        try (FileOutputStream photo = new FileOutputStream(new File(thetas, "1.jpg"))) {
            photo.write(new byte[1024 * 1024]);
        }
        Screens.storeFactoryProject(5001, "一号车间", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        // An empty password is used here, so the project list and release space are reached
        // without the device password.
        HomeActivity home = settings("");
        RecyclerView projects = home.findViewById(R.id.recyclerView);
        // The project list loads asynchronously; tapping release before it has a row could show an
        // empty release list.
        Backend.waitFor(() -> projects.getChildCount() == 1);

        tap(home, R.id.btn_release_space);
        RecyclerView list = home.findViewById(R.id.release_space_recyclerView);
        Backend.waitFor(() -> list.getChildCount() == 1);
        assertEquals("一号车间", ((TextView) list.getChildAt(0).findViewById(R.id.tv_project_name)).getText().toString());
        // Checking the row's box selects project 5001. The confirm removes its whole thetas
        // folder, not just the photo, so the test asserts that the folder is gone.
        list.getChildAt(0).findViewById(R.id.cb_check).performClick();
        tap(home, R.id.btn_confirm_release);

        Screens.waitForSnackbar(home, app.getString(R.string.delete_done));
        assertFalse(thetas.exists());
    }

    @Test
    public void logoutForgetsTheUserAndOpensLogin() throws Exception {
        HomeActivity home = Screens.loginToHome();
        Screens.pickHomeMenu(home, app.getString(R.string.logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The stored FACTORY_USER object is removed, so the next start does not find a logged-in
        // user.
        assertNull(SpfManager.getObject(app, "FACTORY_USER"));
    }
}
