package com.lorrabex.scan;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorrabex.scan.greendao.FaroDao;
import com.lorrabex.scan.greendao.FaroFlsDao;
import com.lorrabex.scan.greendao.entity.FaroEntity;
import com.lorrabex.scan.mvp.ui.activity.FlsDownActivity;
import com.lorrabex.scan.mvp.ui.activity.LocationControlActivity;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;
import com.lorrabex.scan.service.DownLoadFaroService;
import com.lorrabex.scan.service.DownloadFlsService;
import com.lorrabex.scan.utils.BreakpointDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The FARO scanner from a standing point's detail (a tap on 张工's point on the site screen of
 * 一号厂房): its FARO tab picks the scanner among the hotspot's clients and lists its scans; a scan
 * tapped there is recorded on the point and DownLoadFaroService downloads it; down_img opens the
 * download list (FlsDownActivity), where DownloadFlsService downloads the scan tapped to the project.
 * Both services are the ones MainActivity started with the scan project list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaroTabTest {
    /**
     * The uuid of the point that each test taps; scans downloaded from its tab are stored under a
     * folder with this name.
     */
    private static final String STAND = StandScreens.ZHANG_STAND;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start();
        FaroScanner.start();
        ThetaCamera.hotspotOn();
    }

    @After
    public void tearDown() throws Exception {
        // The download services are stopped first, then the scanner, which also releases its lock
        // on the client table, and then the backend.
        StandScreens.stopServices();
        FaroScanner.stop();
        Backend.stop();
    }

    @Test
    public void aScanIsDownloadedToThePointAndAnotherFromTheDownloadList() throws Exception {
        LocationControlActivity point = openWithTheScannerPicked();
        // Once a scanner is picked and its scans are listed, the point's state label shows the
        // connected text.
        assertEquals(point.getString(R.string.fls_faro_connected), state(point));
        StandScreens.row(point.findViewById(R.id.recycler_faro_files), "Scan002.fls").performClick();
        RecyclerView records = point.findViewById(R.id.recycler_faro_records);
        // The record's status text changes to the finished text when DownLoadFaroService is done.
        // The wait is up to 30, the limit passed to await.
        ThetaConnectTest.await(30, () -> point.getString(R.string.fls_down_finished).equals(StandScreens.text(records, "Scan002.fls", R.id.tv_file_type)));
        FaroEntity record = new FaroDao().findFaroByUUID(STAND).get(0);
        assertTrue(record.getIsDownload());
        // The record is tied to floor plan picture 7001, the point's picture.
        assertEquals(7001L, (long) record.getFloorPlanPictureId());
        assertEquals("Scan002.fls", new FaroFlsDao().findFlsByStandUUID(STAND).get(0).getFileName());
        // A scan tapped on the point's tab is stored under the point's uuid folder inside the
        // project's download directory.
        assertArrayEquals(FaroScanner.scan("Scan002.fls"), Files.readAllBytes(local(STAND + "/Scan002.fls").toPath()));
        Screens.screenshot(point, "target/faro-tab.png");

        FlsDownActivity list = openDownloadList(point);
        StandScreens.row(list.findViewById(R.id.recycler_fls), "Scan001.fls").performClick();
        RecyclerView downloads = list.findViewById(R.id.recycler_fls_down);
        ThetaConnectTest.await(30, () -> StandScreens.finished(downloads, "Scan001.fls"));
        // A scan downloaded from the download list lands directly in the project's directory,
        // without the point's folder.
        assertArrayEquals(FaroScanner.scan("Scan001.fls"), Files.readAllBytes(local("Scan001.fls").toPath()));
        Screens.screenshot(list, "target/fls-down.png");
    }

    @Test
    public void scansTappedWhileTheScannerIsAwayAreDownloadedWhenItIsBack() throws Exception {
        LocationControlActivity point = openWithTheScannerPicked();
        FlsDownActivity list = openDownloadList(point);
        // The scanner goes away after its scans are listed, so the tap below queues a download
        // that cannot reach it.
        FaroScanner.pause();
        StandScreens.row(list.findViewById(R.id.recycler_fls), "Scan002.fls").performClick();
        RecyclerView downloads = list.findViewById(R.id.recycler_fls_down);
        // The queued download shows the failed text, and then the list's state turns to not
        // connected.
        ThetaConnectTest.await(20, () -> list.getString(R.string.fls_down_failed).equals(StandScreens.text(downloads, "Scan002.fls", R.id.down_tvProgress)));
        ThetaConnectTest.await(10, () -> list.getString(R.string.fls_faro_not_connected).equals(state(list)));
        // back on the point's FARO tab, whose list still shows the scanner's scans
        StandScreens.row(point.findViewById(R.id.recycler_faro_files), "Scan001.fls").performClick();
        RecyclerView records = point.findViewById(R.id.recycler_faro_records);
        // With the scanner still away, a scan tapped on the point's tab is recorded with the
        // not-downloaded text instead of starting.
        ThetaConnectTest.await(5, () -> point.getString(R.string.fls_not_downloaded).equals(StandScreens.text(records, "Scan001.fls", R.id.tv_file_type)));
        assertEquals(point.getString(R.string.fls_faro_not_connected), state(point));

        // Nothing is tapped again after start(); both pending downloads must finish on their own
        // once the scanner is back.
        FaroScanner.start();
        ThetaConnectTest.await(30, () -> StandScreens.finished(downloads, "Scan002.fls")
                && point.getString(R.string.fls_down_finished).equals(StandScreens.text(records, "Scan001.fls", R.id.tv_file_type)));
        assertArrayEquals(FaroScanner.scan("Scan002.fls"), Files.readAllBytes(local("Scan002.fls").toPath()));
        assertArrayEquals(FaroScanner.scan("Scan001.fls"), Files.readAllBytes(local(STAND + "/Scan001.fls").toPath()));
    }

    @Test
    public void theScannerIsNotReachedWhileThePhonesHotspotIsOff() throws Exception {
        LocationControlActivity point = openWithTheScannerPicked();
        ThetaCamera.hotspotOff();
        // Turning the hotspot off removes the scanner from the clients, and the point's state
        // turns to not connected.
        ThetaConnectTest.await(10, () -> point.getString(R.string.fls_faro_not_connected).equals(state(point)));
        point.findViewById(R.id.down_img).performClick();
        FlsDownActivity list = Robolectric.buildActivity(FlsDownActivity.class, shadowOf(point).getNextStartedActivity()).setup().get();
        // The real sleep lets the list's background work run, and 3 s of looper time lets its
        // scheduled main-thread tasks run. After both, the list must still be empty.
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(list.getString(R.string.fls_faro_not_connected), state(list));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler_fls)).getAdapter().getItemCount());

        ThetaCamera.hotspotOn();
        RecyclerView files = list.findViewById(R.id.recycler_fls);
        // When the hotspot comes back, the three scans appear without another tap.
        ThetaConnectTest.await(10, () -> files.getAdapter().getItemCount() == 3);
        assertEquals(list.getString(R.string.fls_faro_connected), state(list));
    }

    /**
     * The services MainActivity started running, the point's detail; on its FARO tab the state
     * tapped and the scanner picked among the hotspot's clients, until its scans show.
     */
    private static LocationControlActivity openWithTheScannerPicked() throws Exception {
        SiteNewActivity site = StandScreens.openSite();
        StandScreens.runStarted(DownLoadFaroService.class);
        StandScreens.runStarted(DownloadFlsService.class);
        LocationControlActivity point = StandScreens.tapPoint(site, STAND);
        point.findViewById(R.id.tv_faro_state).performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < pick.getListView().getCount(); i++) {
            if (pick.getListView().getItemAtPosition(i).toString().contains(FaroScanner.MAC)) {
                pick.getListView().performItemClick(null, i, i);
            }
        }
        RecyclerView files = point.findViewById(R.id.recycler_faro_files);
        // All three scans are listed only after the app reaches the scanner's share. The tests
        // rely on exactly three.
        ThetaConnectTest.await(20, () -> files.getAdapter().getItemCount() == 3);
        return point;
    }

    /** down_img: the download list, once it shows the scanner's scans. */
    private static FlsDownActivity openDownloadList(LocationControlActivity point) throws Exception {
        point.findViewById(R.id.down_img).performClick();
        // down_img is started as a plain activity, not for a result, so it is read with
        // getNextStartedActivity.
        FlsDownActivity list = Robolectric.buildActivity(FlsDownActivity.class, shadowOf(point).getNextStartedActivity()).setup().get();
        RecyclerView files = list.findViewById(R.id.recycler_fls);
        ThetaConnectTest.await(20, () -> files.getAdapter().getItemCount() == 3);
        return list;
    }

    private static String state(Activity screen) {
        // Both the point's detail and the download list use the id tv_faro_state, so one helper
        // reads either screen's state.
        return ((TextView) screen.findViewById(R.id.tv_faro_state)).getText().toString();
    }

    private static File local(String path) {
        // For example, "Scan001.fls" resolves to DIR_PATH + PROJECT_ID + "/Scan001.fls", and a
        // point's scan adds STAND as a folder.
        return new File(BreakpointDownloader.DIR_PATH + StandScreens.PROJECT_ID + "/" + path);
    }
}
