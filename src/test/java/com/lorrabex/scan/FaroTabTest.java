package com.lorrabex.scan;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrabex.scan.greendao.FaroDao;
import com.lorrabex.scan.greendao.FaroFlsDao;
import com.lorrabex.scan.greendao.entity.FaroEntity;
import com.lorrabex.scan.mvp.ui.fragment.LocFaroFragment;
import com.lorrabex.scan.service.DownLoadFaroService;
import com.lorrabex.scan.utils.BreakpointDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The FARO tab of a standing point: pick the scanner among the hotspot's clients, list its scans,
 * tap one: it is recorded on the point and DownLoadFaroService downloads it. The tab is hosted as
 * LocationControlActivity hosts it (its first tab, with the extras that screen passes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaroTabTest {
    static final String STAND = "stand-faro-1";
    static final long FLOOR = 7;
    static final long PROJECT = 42;

    /** LocationControlActivity's place for the tab. */
    public static class Host extends AppCompatActivity implements LocFaroFragment.FaroFragmentListen {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(View.generateViewId());
            setContentView(frame);
            getSupportFragmentManager().beginTransaction()
                    .add(frame.getId(), LocFaroFragment.newInstance(STAND, FLOOR, "厂房", PROJECT)).commitNow();
        }

        @Override
        public void connectFalashWifi(boolean isFilter, boolean isExect, String originName) {
        }

        @Override
        public void faroFinish() {
        }

        @Override
        public void faroRefresh() {
        }
    }

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        FaroScanner.start();
        ThetaCamera.hotspotOn();
    }

    @After
    public void tearDown() throws Exception {
        FaroScanner.stop();
    }

    @Test
    public void theScannersFilesAreListedAndOneIsDownloadedToThePoint() throws Exception {
        Host tab = openWithTheScannerPicked();
        TextView state = tab.findViewById(R.id.tv_faro_state);
        assertEquals(tab.getString(R.string.fls_faro_connected), state.getText().toString());

        row(tab.findViewById(R.id.recycler_faro_files), "Scan002.fls").performClick();
        RecyclerView records = tab.findViewById(R.id.recycler_faro_records);
        ThetaConnectTest.await(30, () -> tab.getString(R.string.fls_down_finished).equals(text(records, "Scan002.fls", R.id.tv_file_type)));
        FaroEntity record = new FaroDao().findFaroByUUID(STAND).get(0);
        assertTrue(record.getIsDownload());
        assertEquals(FLOOR, (long) record.getFloorPlanPictureId());
        assertEquals("Scan002.fls", new FaroFlsDao().findFlsByStandUUID(STAND).get(0).getFileName());
        assertArrayEquals(FaroScanner.scan("Scan002.fls"), Files.readAllBytes(local("Scan002.fls").toPath()));
        Screens.screenshot(tab, "target/faro-tab.png");
    }

    @Test
    public void aScanTappedWhileTheScannerIsAwayIsDownloadedWhenItIsBack() throws Exception {
        Host tab = openWithTheScannerPicked();
        FaroScanner.pause();
        row(tab.findViewById(R.id.recycler_faro_files), "Scan001.fls").performClick();
        TextView state = tab.findViewById(R.id.tv_faro_state);
        ThetaConnectTest.await(20, () -> tab.getString(R.string.fls_faro_not_connected).equals(state.getText().toString()));
        RecyclerView records = tab.findViewById(R.id.recycler_faro_records);
        assertEquals(tab.getString(R.string.fls_not_downloaded), text(records, "Scan001.fls", R.id.tv_file_type));

        FaroScanner.start();
        ThetaConnectTest.await(30, () -> tab.getString(R.string.fls_down_finished).equals(text(records, "Scan001.fls", R.id.tv_file_type)));
        assertArrayEquals(FaroScanner.scan("Scan001.fls"), Files.readAllBytes(local("Scan001.fls").toPath()));
    }

    /**
     * With DownLoadFaroService running (MainActivity starts it with the scan side's project list),
     * the tab's state tapped and the scanner picked among the hotspot's clients, until its scans show.
     */
    private static Host openWithTheScannerPicked() throws Exception {
        Robolectric.setupService(DownLoadFaroService.class);
        Host tab = Robolectric.setupActivity(Host.class);
        tab.findViewById(R.id.tv_faro_state).performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < pick.getListView().getCount(); i++) {
            if (pick.getListView().getItemAtPosition(i).toString().contains(FaroScanner.MAC)) {
                pick.getListView().performItemClick(null, i, i);
            }
        }
        RecyclerView files = tab.findViewById(R.id.recycler_faro_files);
        ThetaConnectTest.await(20, () -> files.getAdapter().getItemCount() == 3);
        return tab;
    }

    private static File local(String name) {
        return new File(BreakpointDownloader.DIR_PATH + PROJECT + "/" + STAND + "/" + name);
    }

    /** The row of a list whose tv_file_name (or name) shows this text. */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.tv_file_name) != null ? row.findViewById(R.id.tv_file_name) : row.findViewById(R.id.name);
            if (name.equals(label.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static String text(RecyclerView list, String name, int id) {
        View row = row(list, name);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
