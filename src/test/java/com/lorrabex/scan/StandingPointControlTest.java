/*
 * Each test opens the site screen through StandScreens, taps a point and drives the
 * LocationControlActivity that opens, while ThetaCamera serves a camera on a local port. setUp
 * starts the camera with its hotspot off and sets the device owner; a test that needs the camera
 * turns the hotspot on itself. The photo test follows one shot from the THETA tab through
 * TakePhotoActivity and GetThetaService to a second card and a second database row, then renumbers
 * the point and checks the new number on the site screen. The renumber and findEditText helpers
 * reach the number dialog's field by walking its view tree.
 */
package com.lorrabex.scan;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnevo.bean.ImageRow;
import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.mvp.ui.activity.LocationControlActivity;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;
import com.lorrabex.scan.utils.DeviceUtils;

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

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A standing point's detail (LocationControlActivity), opened by a tap on the point on the site
 * screen of the scan project 一号厂房: its FARO, THETA and camera tabs, the point's Theta photos and
 * a shot with the camera on the phone's hotspot, and renumbering the point.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandingPointControlTest {
    /** 张工's point (the seed user's) and 李工's, on floor picture 7001 (stubs/backend/seed_sites.json). */
    private static final String MINE = StandScreens.ZHANG_STAND;
    private static final String OTHERS = "b1000000000000000000000000000002";

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start();
        ThetaCamera.start(ThetaCamera.MAC);
        ThetaCamera.hotspotOff();
        // Home stores the device owner's equipment, the camera among them
        DeviceUtils.getInstance().setDeviceOwnerPN("13900000003");
    }

    @After
    public void tearDown() throws Exception {
        // Shutdown runs in the reverse order of setUp, with the fetcher stopped first.
        ThetaScreens.stopFetcher();
        ThetaCamera.stop();
        Backend.stop();
    }

    @Test
    public void aTapOnAStandingPointOpensItsTabs() throws Exception {
        LocationControlActivity point = StandScreens.tapPoint(StandScreens.openSite(), MINE);
        // The title holds the point's id, the uploader's name and a yyyy-MM-dd HH:mm time, each
        // separated by three newlines; the pattern accepts any id and any time.
        assertTrue(point.getTitle().toString().matches("ID:\\d+\n\n\n张工\n\n\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        TabLayout tabs = point.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("FARO", tabs.getTabAt(0).getText().toString());
        assertEquals("THETA", tabs.getTabAt(1).getText().toString());
        // The third tab's label is compared with its string resource, so the check does not depend
        // on the language.
        assertEquals(point.getString(R.string.sony_camera), tabs.getTabAt(2).getText().toString());
        Screens.screenshot(point, "target/point-tabs.png");
    }

    @Test
    public void theThetaTabListsThePointsPhotosAndTakesOneWithTheCamera() throws Exception {
        // a photo of this point an earlier shot left on the phone
        new ThetaDao().saveTheta(StandScreens.takenPhoto(MINE, "1.JPG"));

        // The photo row is saved before the site screen opens, so the THETA tab already finds it
        // when first shown.
        SiteNewActivity site = StandScreens.openSite();
        LocationControlActivity point = StandScreens.tapPoint(site, MINE);
        ((ViewPager) point.findViewById(R.id.viewpager)).setCurrentItem(1);
        // setCurrentItem(1) selects the THETA tab, and idling lets its page attach before the
        // wait.
        ShadowLooper.idleMainLooper();
        ThetaConnectTest.await(5, () -> "1.JPG".equals(((TextView) point.findViewById(R.id.tv_theta_name)).getText().toString()));
        RecyclerView cards = point.findViewById(R.id.recyclerView);
        assertEquals(1, cards.getAdapter().getItemCount());
        Screens.screenshot(point, "target/point-theta.png");

        // the tip, then the camera on the hotspot is found and the taking screen opens on it
        ThetaCamera.hotspotOn();
        // Pressing the take-photo button first shows a tip dialog, and only its positive button
        // goes on to the camera search.
        point.findViewById(R.id.btn_take_photo).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click does not start the taking screen by itself, so its start is awaited with a
        // limit of 15.
        ThetaConnectTest.await(15, () -> shadowOf(point).peekNextStartedActivity() != null);
        Intent intent = shadowOf(point).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry the camera's base URL (the local port with a trailing slash), the
        // point's UUID and project 5001.
        assertEquals("http://127.0.0.1:" + ThetaCamera.PORT + "/", intent.getStringExtra("thetaIp"));
        assertEquals(MINE, intent.getStringExtra("standingPositionUUID"));
        assertEquals(5001L, intent.getLongExtra("projectId", 0));
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        // the system starts the service the taking screen asks for
        org.robolectric.android.controller.ServiceController<?> fetcher = Robolectric.buildService(
                com.jalnevo.service.GetThetaService.class, shadowOf(take).getNextStartedService()).create().startCommand(0, 1);
        // The shutter button is awaited until it is enabled, then clicked, and the taking screen
        // is expected to finish itself.
        ThetaConnectTest.await(10, () -> take.findViewById(R.id.take_photo_btn).isEnabled());
        take.findViewById(R.id.take_photo_btn).performClick();
        ThetaConnectTest.await(10, take::isFinishing);

        // GetThetaService fetches it into the project's thetas, named after the camera's file and the point's photos
        File shot = new File(GetFileImg.PROJECT_PATH + "一号厂房/thetas/R0000001(2).JPG");
        // The wait requires the second row, the adapter's second item, its bound holder and a
        // hidden progress bar, so the fetch is complete before the card is read.
        ThetaConnectTest.await(10, () -> new ThetaDao().findLocationAllByUUID(MINE).size() == 2 && cards.getAdapter().getItemCount() == 2
                && cards.findViewHolderForAdapterPosition(1) != null && cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_progress).getVisibility() == View.GONE);
        // The fetcher is destroyed once the file is in place, before the assertions.
        fetcher.destroy();
        View card = cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("R0000001(2).JPG", ((TextView) card.findViewById(R.id.card_name)).getText().toString());
        assertTrue(shot.length() > 0);
        ImageRow stored = new ThetaDao().findLocationAllByUUID(MINE).get(1);
        assertEquals("R0000001(2).JPG", stored.getOriginalFileName());
        // Both paths are made absolute, so relative and absolute forms of the same file compare
        // equal.
        assertEquals(shot.getAbsolutePath(), new File(stored.getFilePath()).getAbsolutePath());
        assertEquals("一号厂房", stored.getProjectName());
        assertEquals(5001L, (long) stored.getProjectId());
        // The row takes picture 7001 and location 8001 from the tapped point.
        assertEquals(7001L, (long) stored.getFloorPlanPictureId());
        assertEquals(8001L, (long) stored.getLocationId());
        // not yet uploaded: AutoUploadService takes it
        assertTrue(new ThetaDao().findNoUploadThetas().stream().anyMatch(r -> r.getId().equals(stored.getId())));
        Screens.screenshot(point, "target/point-theta-shot.png");

        // renumbered after the shots, then the phone's back key: the site screen draws the new number
        renumber(point, "21");
        point.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // the taking screen is the newest start, so the result goes back to the site by the point's intent
        shadowOf(site).receiveResult(new Intent(site, LocationControlActivity.class), shadowOf(point).getResultCode(), null);
        // The wait polls until the point is drawn with viewId 21.
        ThetaConnectTest.await(5, () -> StandScreens.drawnPoint(site, MINE).getViewId() == 21);
    }

    @Test
    public void theUploaderRenumbersThePoint() throws Exception {
        SiteNewActivity site = StandScreens.openSite();
        LocationControlActivity point = StandScreens.tapPoint(site, MINE);
        renumber(point, "7");
        // The new number is already on the point's row as userSetViewId before the screen is left.
        assertEquals(7, new StandingsDao().getStandingsByStandUUIDId(MINE).get(0).getUserSetViewId());
        Screens.screenshot(point, "target/point-renumbered.png");

        // back on the site screen, the point is drawn with its new number
        ((View) ReflectionHelpers.getField(point.findViewById(R.id.toolbar), "mNavButtonView")).performClick();
        // The toolbar's navigation button is a private field of the toolbar; after clicking it,
        // Screens.returnResult passes the point's result on to the site screen.
        Screens.returnResult(site, point);
        ThetaConnectTest.await(5, () -> StandScreens.drawnPoint(site, MINE).getViewId() == 7);
    }

    @Test
    public void aNumberTooLongForAnIdLeavesThePointAsItWas() throws Exception {
        LocationControlActivity point = StandScreens.tapPoint(StandScreens.openSite(), MINE);
        int before = new StandingsDao().getStandingsByStandUUIDId(MINE).get(0).getUserSetViewId();
        // The number and the title are captured first so the test can show that both are
        // unchanged.
        String title = point.getTitle().toString();
        point.findViewById(R.id.toolbar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // 99999999999 has eleven digits and is above the int range (maximum 2147483647), so it
        // cannot become the stored view id.
        findEditText(dialog.getWindow().getDecorView()).setText("99999999999");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, new StandingsDao().getStandingsByStandUUIDId(MINE).get(0).getUserSetViewId());
        assertEquals(title, point.getTitle().toString());
    }

    /** A tap on the title: the uploader types the point's new number. */
    private static void renumber(LocationControlActivity point, String number) throws Exception {
        // A click on the toolbar opens the number dialog, and its field is found by walking the
        // dialog's decor view.
        point.findViewById(R.id.toolbar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait requires "ID:" plus the number and a newline; for example, with 7 it needs
        // "ID:7\n", so a title such as "ID:71" does not match.
        ThetaConnectTest.await(5, () -> point.getTitle().toString().startsWith("ID:" + number + "\n"));
    }

    @Test
    public void othersPointsAndACameraOffTheHotspotAreRefused() throws Exception {
        LocationControlActivity point = StandScreens.tapPoint(StandScreens.openSite(), OTHERS);
        point.findViewById(R.id.toolbar).performClick();
        ShadowLooper.idleMainLooper();
        // A click on the title of the other user's point ends in the user_can_edit snackbar.
        assertEquals(point.getString(R.string.user_can_edit), Screens.snackbar(point));

        // the hotspot is off: no camera can be reached
        ((ViewPager) point.findViewById(R.id.viewpager)).setCurrentItem(1);
        point.findViewById(R.id.btn_take_photo).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The hotspot has been off since setUp, so confirming the tip ends in
        // loc_theta_not_connected.
        assertEquals(point.getString(R.string.loc_theta_not_connected), Screens.snackbar(point));
    }

    /**
     * Depth-first search that visits children in index order and returns the first EditText it
     * meets, or null if the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Returning null here lets the parent go on to its next child.
        return null;
    }
}
