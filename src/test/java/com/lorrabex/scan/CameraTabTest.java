package com.lorrabex.scan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrabex.scan.mvp.ui.fragment.CameraFragment;
import com.lorrabex.scan.service.DownLoadCameraService;
import com.lorrabex.scan.utils.BreakpointDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera tab of a standing point: the camera's photos (its Wi-Fi SD card), tap one: it is
 * recorded on the point and DownLoadCameraService downloads it. The tab is hosted as
 * LocationControlActivity hosts it (its third tab, with the extras that screen passes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTabTest {
    static final String STAND = "stand-camera-1";
    static final long PROJECT = 42;

    /** LocationControlActivity's place for the tab. */
    public static class Host extends AppCompatActivity implements CameraFragment.CameraFragmentListener {
        CameraFragment tab;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(View.generateViewId());
            setContentView(frame);
            tab = CameraFragment.newInstance(STAND, "厂房", PROJECT, 7);
            getSupportFragmentManager().beginTransaction().add(frame.getId(), tab).commitNow();
        }

        @Override
        public void connectCameraFalashWifi(boolean isFilter, boolean isExect, String originName) {
        }

        @Override
        public void cameraFinish() {
        }

        @Override
        public void cameraRfresh() {
        }
    }

    private DownLoadCameraService service;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
    }

    @After
    public void tearDown() throws Exception {
        FlashAirCamera.stop();
    }

    @Test
    public void aPhotoIsDownloadedFromTheCameraToThePoint() throws Exception {
        FlashAirCamera.start(false);
        Host host = Robolectric.setupActivity(Host.class);
        RecyclerView photos = host.findViewById(R.id.recycler_camera);
        ThetaConnectTest.await(20, () -> photos.getAdapter().getItemCount() == 3);

        FaroTabTest.row(photos, "DSC00002.JPG").performClick();
        runStartedService();
        RecyclerView records = host.findViewById(R.id.recycler_camera_down);
        ThetaConnectTest.await(20, () -> finished(records, "DSC00002.JPG"));
        assertArrayEquals(FlashAirCamera.photo("DSC00002.JPG"), Files.readAllBytes(local("DSC00002.JPG").toPath()));
        assertEquals(host.getString(R.string.fls_down_finished), FaroTabTest.text(photos, "DSC00002.JPG", R.id.tv_file_state));
        assertTrue(host.tab.isDataChange);
        Screens.screenshot(host, "target/camera-tab.png");
    }

    @Test
    public void aDownloadTheCameraBrokeOffResumesWhereItStopped() throws Exception {
        Host host = Robolectric.setupActivity(Host.class);
        TextView state = host.findViewById(R.id.tv_camera_state);
        ThetaConnectTest.await(10, () -> host.getString(R.string.fls_camera_not_connected).equals(state.getText().toString()));

        FlashAirCamera.start(true);
        host.findViewById(R.id.btn_camera_refresh).performClick();
        RecyclerView photos = host.findViewById(R.id.recycler_camera);
        ThetaConnectTest.await(20, () -> photos.getAdapter().getItemCount() == 3);
        FaroTabTest.row(photos, "DSC00001.JPG").performClick();
        runStartedService();
        ThetaConnectTest.await(20, () -> host.getString(R.string.fls_camera_down_failed).equals(state.getText().toString()));
        long size = FlashAirCamera.photo("DSC00001.JPG").length;
        assertEquals(size / 2, local("DSC00001.JPG").length());

        RecyclerView records = host.findViewById(R.id.recycler_camera_down);
        FaroTabTest.row(records, "DSC00001.JPG").performClick();
        runStartedService();
        ThetaConnectTest.await(20, () -> finished(records, "DSC00001.JPG"));
        assertArrayEquals(FlashAirCamera.photo("DSC00001.JPG"), Files.readAllBytes(local("DSC00001.JPG").toPath()));
        assertTrue(new String(Files.readAllBytes(new File("target/flashair.log").toPath())).contains("bytes=" + size / 2 + "-"));
    }

    /** As Android does: the service the tab started (created once) gets the tab's intent. */
    private void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(DownLoadCameraService.class).create().get();
        }
        service.onStartCommand(intent, 0, 1);
    }

    private static File local(String name) {
        return new File(BreakpointDownloader.DIR_PATH + PROJECT + "/" + STAND + "/camera/" + name);
    }

    private static boolean finished(RecyclerView records, String name) {
        View row = FaroTabTest.row(records, name);
        return row != null && row.findViewById(R.id.down_finish).getVisibility() == View.VISIBLE;
    }
}
