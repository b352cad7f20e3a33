/*
 * Exercises the project photo screen opened from a Home row: connecting the camera library,
 * joining a camera's Wi-Fi from its QR code, shooting into a temporary folder on external storage,
 * clearing the camera, deleting selected temporary photos and moving them into the project.
 * openFromHome saves a simplified project with uid 7001, logs in and taps the row's button, so
 * each test starts from the intent Home builds. The tap helper asserts the view is shown and
 * enabled, clicks it, then idles the main looper. The confirm helper checks an alert's message
 * before pressing its positive button.
 */
package com.lorrabex.scan;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.hozo.camera.library.cameramanager.HZCameraManager;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.mvp.ui.activity.TakePhoto2Activity;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.encode.CodeCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's row button "take photo" (btn_take_photo_xhw) opens TakePhoto2Activity for the project;
 * the camera is the Hozo library stand-in, the QR scanner the zxing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TakePhoto2Test {
    /**
     * Uid of the project saved in openFromHome. It is also the folder name under PROJECT_PATH that
     * finishing writes into, and the key for the database checks.
     */
    private static final long PROJECT_UID = 7001;
    /**
     * Set in setUp and used for string resources, system services and the record of started
     * activities.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.setUpPhone();
        Backend.start("src/test/resources/take_photo2_models.json");
        // The camera library is one object for the whole process: each test starts with it switched off.
        Field connected = HZCameraManager.class.getDeclaredField("mConnected");
        connected.setAccessible(true);
        connected.setBoolean(HZCameraManager.getInstance(), false);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void connectShowsCameraBatteryAndMemory() throws Exception {
        TakePhoto2Activity screen = openFromHome();
        TextView connect = screen.findViewById(R.id.btn_connect);
        assertEquals(app.getString(R.string.not_connected_2), connect.getText().toString());

        tap(screen, R.id.btn_connect);
        // The wait ends once the capacity text is non-empty. The other fields are then read
        // without further waiting.
        Backend.waitFor(() -> text(screen, R.id.tv_capacity_info).length() > 0);

        assertEquals(app.getString(R.string.connected), connect.getText().toString());
        // Once connected, the button is disabled. The QR test uses this as its own connected
        // signal.
        assertFalse(connect.isEnabled());
        assertEquals("相机已连接", text(screen, R.id.tv_camera_state));
        // The battery level is checked only for form: one to three digits followed by a percent
        // sign, such as 87%.
        assertTrue(text(screen, R.id.tv_battery_info).matches("\\d{1,3}%"));
        // setUpPhone's storage: half of it free
        assertEquals("50%", text(screen, R.id.tv_capacity_info));
    }

    @Test
    public void scanningTheCameraQrCodeJoinsItsWifiAndConnects() throws Exception {
        TakePhoto2Activity screen = openFromHome();
        tap(screen, R.id.btn_scan_wifi);
        // The scan button starts the scanner for a result. That intent is then built into a real
        // CaptureActivity.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The scanner is given a picture of the QR code on the camera.
        File qr = new File(app.getCacheDir(), "camera_qr.png");
        try (FileOutputStream out = new FileOutputStream(qr)) {
            // The payload uses the Wi-Fi QR format, where S is the network name, T the security
            // type and P the key. The assertions below expect S and P back.
            CodeCreator.createQRCode("WIFI:S:HZ-CAM-0042;T:WPA;P:hz123456;;", 400, 400, null)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner asks for a picture through another activity. Its result is supplied as the
        // PNG's file URI, after which the scanner must finish with its decoded result.
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr)));
        assertTrue(scanner.isFinishing());
        // Robolectric does not pass results between activities, so the scanner's code and intent
        // are forwarded to the screen by hand.
        shadowOf(screen).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The first configured network is the one the screen added. The SSID and key are kept
        // wrapped in double quotes, as WifiConfiguration stores them.
        WifiConfiguration network = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"HZ-CAM-0042\"", network.SSID);
        assertEquals("\"hz123456\"", network.preSharedKey);
        // The network just added must also be the one most recently enabled.
        assertEquals(network.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // Once the phone is on the camera's network, the camera is connected.
        Backend.waitFor(() -> !screen.findViewById(R.id.btn_connect).isEnabled());
        assertEquals("相机已连接", text(screen, R.id.tv_camera_state));
    }

    @Test
    public void takenPhotoLandsInTheTemporaryLibrary() throws Exception {
        TakePhoto2Activity screen = openFromHome();
        connect(screen);

        tap(screen, R.id.take_photo_btn);
        // The state text changes to the finished message once the shot has completed.
        Backend.waitFor(() -> "拍照完成".equals(text(screen, R.id.tv_camera_state)));

        File[] temp = tempDir().listFiles();
        // Exactly one non-empty file in the temporary folder shows the shot was copied from the
        // camera once.
        assertEquals(1, temp.length);
        assertTrue(temp[0].length() > 0);
        // the grid shows the photo
        Backend.waitFor(() -> drawn() && grid(screen).getChildCount() == 1);
        Screens.screenshot(screen, "target/take_photo2.png");
    }

    @Test
    public void clearingTheCameraEmptiesItsStorage() throws Exception {
        TakePhoto2Activity screen = openFromHome();
        connect(screen);
        tap(screen, R.id.take_photo_btn);
        Backend.waitFor(() -> "拍照完成".equals(text(screen, R.id.tv_camera_state)));
        // The camera library keeps its shots in HZCamera on external storage, so one shot leaves
        // one file there.
        File cameraStorage = new File(Environment.getExternalStorageDirectory(), "HZCamera");
        assertEquals(1, cameraStorage.listFiles().length);

        tap(screen, R.id.btn_camera_delete);
        confirm("是否确定清空相机图片");
        // The snackbar text signals that clearing has finished, so the folder is checked only
        // afterwards.
        Backend.waitFor(() -> "相机图片已清空".equals(Screens.snackbar(screen)));

        assertEquals(0, cameraStorage.listFiles().length);
        // the photo already taken stays in the temporary library
        assertEquals(1, tempDir().listFiles().length);
    }

    @Test
    public void deletingRemovesOnlyTheSelectedTemporaryPhotos() throws Exception {
        // The two photos are 60,000 ms apart, which fixes the grid order: XHW_2 is at position 0
        // and is the one selected.
        File older = tempPhoto("XHW_1.JPG", 1_600_000_000_000L);
        File newer = tempPhoto("XHW_2.JPG", 1_600_000_060_000L);
        TakePhoto2Activity screen = openFromHome();
        select(screen, 0); // the newest is shown first

        tap(screen, R.id.btn_temp_delete);
        confirm("是否确定删除选中照片");

        // Only the unselected, older photo remains in the grid and on disk.
        assertEquals(1, grid(screen).getAdapter().getItemCount());
        assertFalse(newer.exists());
        assertTrue(older.exists());
    }

    @Test
    public void finishingMovesTheSelectedPhotosIntoTheProject() throws Exception {
        File photo = tempPhoto("XHW_1.JPG", 1_600_000_000_000L);
        TakePhoto2Activity screen = openFromHome();
        select(screen, 0);

        tap(screen, R.id.btn_finished);
        // The snackbar reports the count moved. Here it is one photo.
        Backend.waitFor(() -> "已添加1张照片到项目".equals(Screens.snackbar(screen)));

        assertFalse(photo.exists());
        // Moved photos leave both the grid and the temporary folder.
        assertEquals(0, grid(screen).getAdapter().getItemCount());
        List<ImageRow> rows = new ThetaDao().getThetasByProjectUid(PROJECT_UID);
        assertEquals(1, rows.size());
        // The moved file is renamed by the project's counter: the first photo becomes thetas/1.JPG
        // under PROJECT_PATH/7001, and the image counter then reads 1.
        assertEquals(GetFileImg.PROJECT_PATH + PROJECT_UID + "/thetas/1.JPG", rows.get(0).getFilePath());
        assertTrue(new File(rows.get(0).getFilePath()).exists());
        assertEquals(1, new FactoryProjectDb().findProjectByUid(PROJECT_UID).getImageCounter());
    }

    @Test
    public void withoutCameraOrPhotosTheButtonsOnlyTellWhy() throws Exception {
        TakePhoto2Activity screen = openFromHome();

        // With no connection, taking a photo only shows a message.
        tap(screen, R.id.take_photo_btn);
        assertEquals("请先连接相机", Screens.snackbar(screen));
        Dialog before = ShadowDialog.getLatestDialog();
        tap(screen, R.id.btn_camera_delete);
        assertEquals("请先连接相机", Screens.snackbar(screen));
        // The latest dialog is still the one captured before, so clearing the camera opened no
        // confirmation.
        assertSame(before, ShadowDialog.getLatestDialog());
        tap(screen, R.id.btn_temp_delete);
        assertEquals("临时图片库中没有照片", Screens.snackbar(screen));
        // Deleting with an empty library shows a message and does not create the folder.
        assertFalse(tempDir().exists());
    }

    @Test
    public void missingProjectUidClosesTheScreenBeforeSetUp() {
        // The intent carries no project uid extra.
        TakePhoto2Activity screen = Robolectric.buildActivity(TakePhoto2Activity.class,
                new Intent(app, TakePhoto2Activity.class)).setup().get();

        assertTrue(screen.isFinishing());
        // A null adapter shows the screen finished before it set up its grid.
        assertNull(grid(screen).getAdapter());
    }

    /** The project is on the phone and on the server; its row's camera button opens the screen. */
    private TakePhoto2Activity openFromHome() throws Exception {
        FactoryProject project = new FactoryProject();
        project.setUid(PROJECT_UID);
        project.setProjectName("一号车间");
        // a master project's row stays disabled until the lease is paid; a simplified one's never is
        project.setProjectType(ProjectType.PROJECT_TYPE_SIMPLIFIED.ordinal());
        // Saved locally before login so Home's list has a row for it.
        new FactoryProjectDb().saveProject(project);
        HomeActivity home = Screens.loginToHome();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The first row is taken as this project, so data that lists another project first would
        // change which screen opens.
        Backend.waitFor(() -> list.getChildCount() > 0);
        tap(list.getChildAt(0).findViewById(R.id.btn_take_photo_xhw));
        // The intent is read from the application's record of started activities.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TakePhoto2Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TakePhoto2Activity.class, intent).setup().get();
    }

    private void connect(TakePhoto2Activity screen) throws Exception {
        tap(screen, R.id.btn_connect);
        Backend.waitFor(() -> "相机已连接".equals(text(screen, R.id.tv_camera_state)));
    }

    private static File tempDir() {
        return new File(Environment.getExternalStorageDirectory(), "AlpcerFactory/XhwTemp");
    }

    /** A photo taken earlier, still in the temporary library. */
    private static File tempPhoto(String name, long takenAt) throws Exception {
        // The folder does not exist at the start of a test, so it is created before writing.
        tempDir().mkdirs();
        File file = new File(tempDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The last-modified time gives these photos their newest-first order in the grid.
        file.setLastModified(takenAt);
        return file;
    }

    /** Lets the screen draw its next frame (layout and image loading wait for frames). */
    private static boolean drawn() {
        // Advances the main looper's clock by 50 ms, running delayed work. It always returns true,
        // so it can sit inside a waitFor condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    private static RecyclerView grid(Activity screen) {
        return screen.findViewById(R.id.selectorRecyclerView);
    }

    private static void select(Activity screen, int position) throws Exception {
        RecyclerView grid = grid(screen);
        // The wait lasts until the grid has bound a child at the wanted position.
        Backend.waitFor(() -> grid.getChildCount() > position);
        tap(grid.getChildAt(position));
    }

    private static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The exact message is checked, so a different confirmation cannot be accepted by mistake.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** A user can only tap a button that is shown and enabled. */
    private static void tap(android.view.View view) {
        // A disabled or hidden button fails the test instead of being clicked, for example connect
        // after it has been disabled.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
