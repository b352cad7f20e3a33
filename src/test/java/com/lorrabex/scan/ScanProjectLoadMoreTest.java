/*
 * Checks paging of the scan-project list against a backend seeded from scan_projects.json. The
 * test waits for the first page, scrolls to its last row and polls until the remaining rows have
 * been appended.
 */
package com.lorrabex.scan;

import android.support.v7.widget.RecyclerView;

import com.lorrabex.scan.mvp.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScanProjectLoadMoreTest {
    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start("src/test/resources/data/scan_projects.json");
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /** The company has 23 projects: the first page shows 20, scrolling to its end brings the last 3. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        MainActivity list = Screens.openScanProjects();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 20);

        // Position 19 is the last index of the 20-row first page; reaching it is what triggers the
        // next request.
        rows.smoothScrollToPosition(19);
        Backend.waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so the smooth scroll and the posted
            // page load move forward; without it the count would stay at 20.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return rows.getAdapter().getItemCount() == 23;
        });
    }
}
