/*
 * Exercises a standing point's camera tab against the FlashAirCamera helper, which lists three
 * photos. The first test downloads DSC00002.JPG whole and checks its bytes, its row state and the
 * result code sent back. The second starts the camera with true, lets DSC00001.JPG stop at half
 * its size, and then resumes it from the download-records list. After each click the download only
 * proceeds once StandScreens.runStarted runs DownLoadCameraService.
 */
package com.lorrabex.scan;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrabex.scan.mvp.ui.activity.LocationControlActivity;
import com.lorrabex.scan.service.DownLoadCameraService;
import com.lorrabex.scan.utils.BreakpointDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera tab (相机) of a standing point's detail (a tap on 张工's point on the site screen of
 * 一号厂房): the camera's photos (its Wi-Fi SD card); one tapped is recorded on the point and
 * DownLoadCameraService, which the tab starts, downloads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTabTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        StandScreens.stopServices();
        FlashAirCamera.stop();
        Backend.stop();
    }

    @Test
    public void aPhotoIsDownloadedFromTheCameraToThePoint() throws Exception {
        // false lets downloads run to the end; the second test passes true to make them break off
        // partway.
        FlashAirCamera.start(false);
        LocationControlActivity point = openCameraTab();
        RecyclerView photos = point.findViewById(R.id.recycler_camera);
        ThetaConnectTest.await(20, () -> photos.getAdapter().getItemCount() == 3);

        StandScreens.row(photos, "DSC00002.JPG").performClick();
        // The click only starts the service, and the record can finish only after the service is
        // run here.
        StandScreens.runStarted(DownLoadCameraService.class);
        RecyclerView records = point.findViewById(R.id.recycler_camera_down);
        ThetaConnectTest.await(20, () -> StandScreens.finished(records, "DSC00002.JPG"));
        assertArrayEquals(FlashAirCamera.photo("DSC00002.JPG"), Files.readAllBytes(local("DSC00002.JPG").toPath()));
        assertEquals(point.getString(R.string.fls_down_finished), StandScreens.text(photos, "DSC00002.JPG", R.id.tv_file_state));
        Screens.screenshot(point, "target/camera-tab.png");
        // back: the site screen is told the point's photos changed
        ((View) ReflectionHelpers.getField(point.findViewById(R.id.toolbar), "mNavButtonView")).performClick();
        assertEquals(10, shadowOf(point).getResultCode());
    }

    @Test
    public void aDownloadTheCameraBrokeOffResumesWhereItStopped() throws Exception {
        LocationControlActivity point = openCameraTab();
        TextView state = point.findViewById(R.id.tv_camera_state);
        // The tab is opened before the camera starts, so its state must first settle on
        // camera-not-connected. The refresh click after the start is what makes it list the
        // photos.
        ThetaConnectTest.await(10, () -> point.getString(R.string.fls_camera_not_connected).equals(state.getText().toString()));

        FlashAirCamera.start(true);
        point.findViewById(R.id.btn_camera_refresh).performClick();
        RecyclerView photos = point.findViewById(R.id.recycler_camera);
        ThetaConnectTest.await(20, () -> photos.getAdapter().getItemCount() == 3);
        StandScreens.row(photos, "DSC00001.JPG").performClick();
        StandScreens.runStarted(DownLoadCameraService.class);
        ThetaConnectTest.await(20, () -> point.getString(R.string.fls_camera_down_failed).equals(state.getText().toString()));
        long size = FlashAirCamera.photo("DSC00001.JPG").length;
        // The broken download leaves exactly half the photo on disk, for example 1000 of 2000
        // bytes.
        assertEquals(size / 2, local("DSC00001.JPG").length());

        RecyclerView records = point.findViewById(R.id.recycler_camera_down);
        // Tapping the failed row in recycler_camera_down, not the photo row, restarts the
        // download.
        StandScreens.row(records, "DSC00001.JPG").performClick();
        StandScreens.runStarted(DownLoadCameraService.class);
        ThetaConnectTest.await(20, () -> StandScreens.finished(records, "DSC00001.JPG"));
        assertArrayEquals(FlashAirCamera.photo("DSC00001.JPG"), Files.readAllBytes(local("DSC00001.JPG").toPath()));
        // The camera's log must show an HTTP Range request that starts at the half already saved;
        // for a 2000-byte photo that is "bytes=1000-".
        assertTrue(new String(Files.readAllBytes(new File("target/flashair.log").toPath())).contains("bytes=" + size / 2 + "-"));
    }

    /** The point's detail, its 相机 tab picked. */
    private static LocationControlActivity openCameraTab() throws Exception {
        LocationControlActivity point = StandScreens.tapPoint(StandScreens.openSite(), StandScreens.ZHANG_STAND);
        ((TabLayout) point.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Idling the main looper lets the selection of tab index 2 take effect before the caller
        // looks up the tab's views.
        ShadowLooper.idleMainLooper();
        return point;
    }

    /**
     * The download path is BreakpointDownloader.DIR_PATH, then the project id, the stand and a
     * camera folder. Both tests compare the bytes saved there with the camera's.
     */
    private static File local(String name) {
        return new File(BreakpointDownloader.DIR_PATH + StandScreens.PROJECT_ID + "/" + StandScreens.ZHANG_STAND + "/camera/" + name);
    }
}
