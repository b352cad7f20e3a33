/*
 * Robolectric tests of a scan project's site screen, opened through StandScreens.openSite with a
 * fresh phone setup and backend for each test. They check that both ends of the server's line are
 * marked on the plan, that a confirmed new point is stored on picture 7001 as local-only with its
 * uploader id, that an over-long number entered from a point's long-press menu is rejected, and
 * that a later point of the same worker is numbered after his first. The marked helper renders the
 * drawing view to a bitmap and counts the black pixels in a point's on-screen box.
 */
package com.lorrabex.scan;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.mvp.ui.activity.CreateProjectActivity;
import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;
import com.lorrabex.scan.widget.CrossPicDrawPicView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteScreenTest {
    /** 李工's point, the other end of the server's line from 张工's (stubs/backend/seed_sites.json). */
    private static final String LI_STAND = "b1000000000000000000000000000002";

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void anOpenedProjectShowsItsSitesAndTakesANewStandingPoint() throws Exception {
        // the server's two points of 张工 and 李工 and the line between them come to the phone
        SiteNewActivity site = StandScreens.openSite();
        // Lines arrive from the server after the screen opens, so the markers are checked only
        // once the project's single non-deleted line is stored.
        Backend.waitFor(() -> DbService.getInstance().getNotDeleteLineByProjectId(5001).size() == 1);
        // both ends of the line are marked on the plan
        assertTrue(marked(site, StandScreens.ZHANG_STAND));
        assertTrue(marked(site, LI_STAND));
        // One DAO is queried again on every poll, so each check reads the current rows.
        StandingsDao stands = new StandingsDao();

        // a new point on the drawn plan
        site.findViewById(R.id.btn_add_stand).performClick();
        // The confirm bar must be showing before btn_ok is pressed.
        assertTrue(site.findViewById(R.id.ll_confirm).isShown());
        // the new point drops in (400 ms) at the screen's centre before the user confirms it
        StandScreens.settle();
        site.findViewById(R.id.btn_ok).performClick();
        // openSite leaves two points on picture 7001, so a third row means the confirmed point was
        // stored. Index 2 is the new point: it is local-only because it has not been uploaded, and
        // it carries uploader id 1001.
        Backend.waitFor(() -> stands.getStandingsByPictureId(7001L).size() == 3);
        assertTrue(stands.getStandingsByPictureId(7001L).get(2).getIsLocalOnly());
        assertEquals(1001L, (long) stands.getStandingsByPictureId(7001L).get(2).getUploaderId());
        Screens.screenshot(site, "target/site-screen.png");

        // the project's settings are reached from the site screen
        ShadowLooper.idleMainLooper();
        site.findViewById(R.id.btn_edit_project).performClick();
        // Only the component of the next started intent is checked, not its extras.
        assertEquals(CreateProjectActivity.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNumberTooLongForAnIdLeavesThePointAsItWas() throws Exception {
        SiteNewActivity site = StandScreens.openSite();
        StandingsDao stands = new StandingsDao();
        // The point's number is read first so that the last assertion can show it unchanged.
        int before = stands.getStandingsByStandUUIDId(StandScreens.ZHANG_STAND).get(0).getUserSetViewId();
        // 张工's own point: its long-press menu's second item is 改编号
        site.onPointViewLongClick(stands.getStandingsByStandUUIDId(StandScreens.ZHANG_STAND).get(0));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick(1) picks the menu's second entry, which opens a second dialog holding
        // the number field; idling lets that dialog appear.
        shadowOf(items).performItemClick(1);
        ShadowLooper.idleMainLooper();
        // The number dialog's EditText is the first child of its R.id.custom container.
        AlertDialog number = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) number.findViewById(R.id.custom)).getChildAt(0)).setText("12345678901");
        // 12345678901 has eleven digits and is above the int range (maximum 2147483647) in which
        // getUserSetViewId returns the number, so confirming it must leave the stored value as it
        // was.
        number.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, stands.getStandingsByStandUUIDId(StandScreens.ZHANG_STAND).get(0).getUserSetViewId());
    }

    @Test
    public void aWorkersLaterPointIsNumberedAfterHisFirst() throws Exception {
        // a second point of 张工, 30 days after his first (8001)
        Backend.start("src/test/resources/sites/late_point.json");
        // openSite is not used here: it waits for exactly two points on picture 7001, while the
        // restarted backend data yields three.
        MainActivity list = Screens.openScanProjects();
        StandScreens.savePicture(7001L, "7001_plan.png", false);
        Screens.projectRow(list.findViewById(R.id.recyclerView), 2).performClick();
        // The site screen is built from the intent that the row click started, because Robolectric
        // does not launch it.
        SiteNewActivity site = Robolectric.buildActivity(SiteNewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> new StandingsDao().getStandingsByPictureId(7001L).size() == 3);
        StandScreens.settle();
        // viewId is the number a point is drawn with: the first point keeps 1 and the later point
        // gets 2.
        assertEquals(1, StandScreens.drawnPoint(site, StandScreens.ZHANG_STAND).viewId);
        assertEquals(2, StandScreens.drawnPoint(site, "a1000000000000000000000000000003").viewId);
    }

    /** Whether the point is drawn in the marker of the current and linked points (over a hundred black pixels). */
    private static boolean marked(SiteNewActivity site, String uuid) {
        // The drawing view and its scaleTransMatrix are private fields, so they are read by
        // reflection.
        CrossPicDrawPicView view = ReflectionHelpers.getField(site, "mDrawView");
        // The view is drawn into an off-screen ARGB bitmap of its own size, which relies on the
        // class's native graphics mode.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // The region bounds are in the view's unscaled coordinates; mapping them through
        // scaleTransMatrix gives the pixel box on the bitmap.
        RectF box = new RectF(StandScreens.drawnPoint(site, uuid).matrixRegion.getBounds());
        ((Matrix) ReflectionHelpers.getField(view, "scaleTransMatrix")).mapRect(box);
        int black = 0;
        // Left and top are truncated and the loops stop below right and bottom. For example, a box
        // from 10.6 to 30.2 scans x from 10 to 30.
        for (int x = (int) box.left; x < box.right; x++) {
            for (int y = (int) box.top; y < box.bottom; y++) {
                // Only exact opaque black counts, so anti-aliased edge pixels are not counted.
                black += drawn.getPixel(x, y) == Color.BLACK ? 1 : 0;
            }
        }
        // For a 20 by 20 box this asks for more than a quarter of its 400 pixels.
        return black > 100;
    }
}
