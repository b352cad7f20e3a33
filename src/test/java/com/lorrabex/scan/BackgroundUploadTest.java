/*
 * Robolectric tests of uploading in the background. After login, the services Home starts send
 * picture 1.JPG of project 5001 to Oss under models/5001/panoramaOrigin, then the project's key
 * file, phone number and profile. The second test checks that an upload is refused offline or on
 * the camera's Wi-Fi, and goes ahead on another Wi-Fi. setUp stores the project and the picture
 * with isOssUpdate false, so each test starts with one picture waiting.
 */
package com.lorrabex.scan;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnevo.bean.ImageRow;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services Home starts upload the pictures not yet in cloud storage, then the project's files. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadTest {
    private FactoryProject project;
    private ImageRow picture;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start("src/test/resources/data/factory_projects.json");
        Oss.start();
        project = Screens.storeFactoryProject(5001, "一号车间", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        picture = ProjectPicturesTest.storePicture(project, "1.JPG", true);
        picture.setIsOssUpdate(false);
        // Writes the cleared flag to the database, where the upload services read the picture
        // from.
        new ThetaDao().updateTheta(picture);
    }

    @After
    public void tearDown() throws Exception {
        // Services stop before the servers they talk to, so none is still sending when Oss and the
        // backend go away.
        UploadScreens.stopServices();
        Oss.stop();
        Backend.stop();
    }

    /** Logs in, runs the services Home starts, then (with the phone's network as given) opens the project. */
    private FactoryOperationActivity openProject(NetworkInfo network) throws Exception {
        HomeActivity home = Screens.loginToHome();
        UploadScreens.runStartedServices();
        Screens.setDeviceOwner(home, ProjectPicturesTest.OWNER);
        // Set after the login services have run, so the network given here (null meaning offline)
        // is what the project screen and later clicks see.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        FactoryOperationActivity screen = (FactoryOperationActivity) Screens.openProject(home, project);
        // Waits until the list has drawn the first row, whose is_ok and btn_continue views the
        // tests use.
        Backend.waitFor(() -> row(screen) != null);
        return screen;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static View row(FactoryOperationActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0);
    }

    private static String object(String key) throws Exception {
        return new String(Files.readAllBytes(Oss.object(key).toPath()), StandardCharsets.UTF_8);
    }

    static void waitForMessage(FactoryOperationActivity screen, int message) throws Exception {
        // Polls until the screen's snackbar text equals the given string resource.
        Backend.waitFor(() -> screen.getString(message).equals(Screens.snackbar(screen)));
    }

    @Test
    public void uploadsThePictureThenTheKeyFilePhoneAndProfile() throws Exception {
        File key = new File(RuntimeEnvironment.getApplication().getFilesDir(), "aerialGPS.bin");
        Files.write(key.toPath(), "110001".getBytes());
        project.setGnsskeyPath(key.getPath());
        project.setIsGnsskeyUploadedToOss(false);
        project.setPhoneNum("13912345678");
        project.setIsProjectInfoNeedUpdate(true);
        // The saved project now has a key file not yet uploaded and project info marked for
        // update, which the assertions below expect to reach Oss.
        new FactoryProjectDb().saveProject(project);

        // Keeps the default active network, so the phone counts as online.
        FactoryOperationActivity screen = openProject(connectivity().getActiveNetworkInfo());
        // Android 8 and later refuse the foreground notification unless its channel is registered
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getNotification(1).getChannelId()));

        // is_ok is enabled once the picture is uploaded; the database flag and the stored bytes
        // confirm it.
        Backend.waitFor(() -> row(screen).findViewById(R.id.is_ok).isEnabled());
        assertTrue(new ThetaDao().getThetaById(picture.getId()).getIsOssUpdate());
        assertArrayEquals(Pictures.jpeg("1.JPG"), Files.readAllBytes(Oss.object("models/5001/panoramaOrigin/1.JPG").toPath()));
        // The profile is awaited separately from the picture, letting time pass until its object
        // appears.
        UploadScreens.waitWhileTimePasses(() -> Oss.object("models/5001/panoramaOrigin/profile_v2.txt").exists());
        assertTrue(object("models/5001/panoramaOrigin/profile_v2.txt").contains("\"name\":\"1.JPG\""));
        assertEquals("110001", object("models/5001/panoramaOrigin/aerialGPS.bin"));
        // The phone number goes under panorama, not panoramaOrigin, and ends with a newline.
        assertEquals("13912345678\n", object("models/5001/panorama/phone_num.json"));
        Screens.screenshot(screen, "target/background-upload.png");
    }

    @Test
    public void refusesOfflineAndOnTheCameraWifiThenContinues() throws Exception {
        FactoryOperationActivity screen = openProject(null);
        View continueButton = row(screen).findViewById(R.id.btn_continue);
        assertEquals(View.VISIBLE, continueButton.getVisibility());

        continueButton.performClick();
        waitForMessage(screen, R.string.no_network_connection);
        screen.findViewById(R.id.btn_upload).performClick();
        // Uploading the project is refused while a picture is still not in storage.
        waitForMessage(screen, R.string.imgs_have_not_all_uploaded);

        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // WifiInfo reports an SSID inside double quotes, so the quotes are part of the value.
        shadowOf(wifi).setSSID("\"THETAYL00123456.OSC\"");
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        continueButton.performClick();
        // Even on a connected Wi-Fi, this camera SSID gets the no-network message, and the picture
        // stays unuploaded.
        waitForMessage(screen, R.string.no_network_connection);
        assertFalse(new ThetaDao().getThetaById(picture.getId()).getIsOssUpdate());

        shadowOf(wifi).setSSID("\"factory-office\"");
        continueButton.performClick();
        // An ordinary Wi-Fi name lets the upload continue, and the picture reaches storage.
        waitForMessage(screen, R.string.upload_continue);
        Backend.waitFor(() -> row(screen).findViewById(R.id.is_ok).isEnabled());
        assertTrue(Oss.object("models/5001/panoramaOrigin/1.JPG").exists());
    }
}
