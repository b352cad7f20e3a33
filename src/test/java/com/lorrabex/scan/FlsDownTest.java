package com.lorrabex.scan;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrabex.scan.mvp.ui.activity.FlsDownActivity;
import com.lorrabex.scan.service.DownloadFlsService;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * FlsDownActivity (LocationControlActivity's down_img, extra "bundle" {projectId}) lists the
 * paired scanner's scans and DownloadFlsService downloads the one tapped (BreakpointDownloader).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlsDownTest {
    static final long PROJECT = 42;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        FaroScanner.start();
        FaroScanner.pair();
        ThetaCamera.hotspotOn();
    }

    @After
    public void tearDown() throws Exception {
        FaroScanner.stop();
    }

    @Test
    public void aScanIsDownloadedFromTheScanner() throws Exception {
        FlsDownActivity screen = open();
        RecyclerView files = screen.findViewById(R.id.recycler_fls);
        ThetaConnectTest.await(20, () -> files.getAdapter().getItemCount() == 3);

        FaroTabTest.row(files, "Scan001.fls").performClick();
        RecyclerView downloads = screen.findViewById(R.id.recycler_fls_down);
        ThetaConnectTest.await(30, () -> finished(downloads, "Scan001.fls"));
        assertArrayEquals(FaroScanner.scan("Scan001.fls"), Files.readAllBytes(new File(BreakpointDownloader.DIR_PATH + PROJECT + "/Scan001.fls").toPath()));
        Screens.screenshot(screen, "target/fls-down.png");
    }

    @Test
    public void aDownloadThatFailedWhileTheScannerWasAwayResumesWhenItIsBack() throws Exception {
        FlsDownActivity screen = open();
        RecyclerView files = screen.findViewById(R.id.recycler_fls);
        ThetaConnectTest.await(20, () -> files.getAdapter().getItemCount() == 3);

        FaroScanner.pause();
        FaroTabTest.row(files, "Scan002.fls").performClick();
        RecyclerView downloads = screen.findViewById(R.id.recycler_fls_down);
        String failed = screen.getString(R.string.fls_down_failed);
        ThetaConnectTest.await(20, () -> failed.equals(FaroTabTest.text(downloads, "Scan002.fls", R.id.down_tvProgress)));
        TextView state = screen.findViewById(R.id.tv_faro_state);
        ThetaConnectTest.await(10, () -> screen.getString(R.string.fls_faro_not_connected).equals(state.getText().toString()));

        FaroScanner.start();
        ThetaConnectTest.await(30, () -> finished(downloads, "Scan002.fls"));
        assertArrayEquals(FaroScanner.scan("Scan002.fls"), Files.readAllBytes(new File(BreakpointDownloader.DIR_PATH + PROJECT + "/Scan002.fls").toPath()));
    }

    @Test
    public void theScannerIsNotReachedWhileThePhonesHotspotIsOff() throws Exception {
        ThetaCamera.hotspotOff();
        FlsDownActivity screen = open();
        TextView state = screen.findViewById(R.id.tv_faro_state);
        ThetaConnectTest.await(10, () -> screen.getString(R.string.fls_faro_not_connected).equals(state.getText().toString()));
        Thread.sleep(3000);
        ThetaConnectTest.await(1, () -> true);
        assertEquals(screen.getString(R.string.fls_faro_not_connected), state.getText().toString());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_fls)).getAdapter().getItemCount());

        ThetaCamera.hotspotOn();
        ThetaConnectTest.await(10, () -> screen.getString(R.string.fls_faro_connected).equals(state.getText().toString()));
    }

    /** The service MainActivity starts and binds with the scan side's project list, and the screen. */
    private static FlsDownActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadFlsService service = Robolectric.setupService(DownloadFlsService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadFlsService.class), service.onBind(null));
        Bundle bundle = new Bundle();
        bundle.putLong("projectId", PROJECT);
        Intent intent = new Intent(app, FlsDownActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(FlsDownActivity.class, intent).setup().get();
    }

    private static boolean finished(RecyclerView downloads, String name) {
        View row = FaroTabTest.row(downloads, name);
        return row != null && row.findViewById(R.id.down_finish).getVisibility() == View.VISIBLE;
    }
}
