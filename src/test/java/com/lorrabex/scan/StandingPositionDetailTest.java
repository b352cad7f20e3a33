/*
 * Drives the standing-point detail screen under Robolectric against locally run backend,
 * object-storage and camera servers. Both tests reach the screen through openDetail, which walks
 * the site screen's long-press menu and waits for the loading dialog to close, so the gallery is
 * filled before any assertion. The first test puts one photo in storage and saves one in the local
 * database, then follows a manual shot from picking a camera to the taking screen. The second
 * posts LoadThetaEvent messages on the default EventBus and checks which ones change the gallery
 * and which start a reload.
 */
package com.lorrabex.scan;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.event.LoadThetaEvent;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.ThetaDao;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;
import com.lorrabex.scan.mvp.ui.activity.StandingPositionDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.simple.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A standing point's detail (StandingPositionDetailActivity, THETA照片 in the point's long-press menu): its
 * Theta photos on the phone and on the server in the card gallery, a manual shot through the taking
 * screen with the camera stand-in, and the fetched shot (LoadThetaEvent) joining the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandingPositionDetailTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        // The backend serves the site from stand_thetas.json, and the point lookups in openDetail
        // read that data.
        Backend.start("src/test/resources/sites/stand_thetas.json");
        Oss.start();
    }

    @After
    public void tearDown() throws Exception {
        // Servers are stopped in the reverse of their start order. The camera is stopped after
        // every test, although only the first test starts it.
        ThetaCamera.stop();
        Oss.stop();
        Backend.stop();
    }

    /** The site screen, then 张工's point's long-press menu: THETA照片 opens its detail. */
    private static StandingPositionDetailActivity openDetail() throws Exception {
        SiteNewActivity site = StandScreens.openSite();
        // The first standing returned for ZHANG_STAND is the one whose menu opens. An empty result
        // throws here.
        site.onPointViewLongClick(new StandingsDao().getStandingsByStandUUIDId(StandScreens.ZHANG_STAND).get(0));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // The last menu item is taken as the entry that opens the detail, so adding an item after
        // it would change which screen opens.
        shadowOf(items).performItemClick(items.getCount() - 1);
        // Idling runs the work the click posted, so the start intent is recorded before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(site).getNextStartedActivity();
        StandingPositionDetailActivity detail = Robolectric.buildActivity(StandingPositionDetailActivity.class, intent).setup().get();
        // Setting up the activity shows a loading dialog while it fetches. The dialog is captured
        // first, and its closing marks the moment the gallery has its rows.
        Dialog loading = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> !loading.isShowing());
        return detail;
    }

    @Test
    public void thePointsPhotosShowAndAManualShotOpensTheTakingScreen() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 200x100 JPEG is uploaded, so the downloaded file is an actual image for the
        // screenshot.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Oss.put(StandScreens.PROJECT + "/thetas/THETA_1.JPG", jpeg.toByteArray());
        // This locally saved photo plus THETA_1 on the server make the two cards counted below.
        new ThetaDao().saveTheta(StandScreens.takenPhoto(StandScreens.ZHANG_STAND, "THETA_2.JPG"));
        ThetaCamera.start(ThetaCamera.MAC);
        StandingPositionDetailActivity detail = openDetail();

        // the photo taken on this phone and the one on the server, downloaded from the storage
        RecyclerView gallery = detail.findViewById(R.id.recyclerView);
        assertEquals(2, gallery.getAdapter().getItemCount());
        File downloaded = new File(GetFileImg.PROJECT_PATH + StandScreens.PROJECT + "/thetas/THETA_1.JPG");
        // The download lands under PROJECT_PATH/<project>/thetas asynchronously. Waiting for it
        // keeps the screenshot from catching a card still loading.
        Backend.waitFor(downloaded::isFile);
        StandScreens.settle();
        Screens.screenshot(detail, "target/standing-position-detail.png");

        // no camera chosen yet: the first tap picks the camera on the hotspot and asks its number
        // (the 10 characters under the camera), the second shoots
        ThetaCamera.hotspotOn();
        detail.findViewById(R.id.btn_manual_take_pic).performClick();
        MaterialDialog clients = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = clients.getRecyclerView();
        // An unlaid-out RecyclerView has no child views, so the list is measured and laid out by
        // hand before getChildAt(0).
        items.measure(0, 0);
        items.layout(0, 0, 800, 600);
        items.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog number = (MaterialDialog) ShadowDialog.getLatestDialog();
        // For the number YL00123456, the checks below expect userName THETAYL00123456 (THETA
        // prefixed) and password 00123456 (the leading YL dropped).
        number.getInputEditText().setText("YL00123456");
        number.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The camera and its number are now stored, so this second tap starts the taking screen
        // instead of opening the dialog.
        detail.findViewById(R.id.btn_manual_take_pic).performClick();
        Intent take = shadowOf(detail).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), take.getComponent().getClassName());
        assertEquals(StandScreens.ZHANG_STAND, take.getStringExtra("standingPositionUUID"));
        assertEquals("http://127.0.0.1:" + ThetaCamera.PORT + "/", take.getStringExtra("thetaIp"));
        assertEquals("THETAYL00123456", take.getStringExtra("userName"));
        assertEquals("00123456", take.getStringExtra("password"));
        TakePhotoActivity taking = Robolectric.buildActivity(TakePhotoActivity.class, take).setup().get();
        // The shot button enables only once the taking screen has reached the camera at the passed
        // address with these credentials.
        Backend.waitFor(() -> taking.findViewById(R.id.take_photo_btn).isEnabled());
    }

    @Test
    public void theFetchedShotJoinsTheGalleryAndTheListReloadsWithItsDialog() throws Exception {
        StandingPositionDetailActivity detail = openDetail();
        RecyclerView gallery = detail.findViewById(R.id.recyclerView);
        // Nothing is saved locally or put in storage in this test, so the single card comes from
        // the backend data alone.
        assertEquals(1, gallery.getAdapter().getItemCount());
        ImageRow shot = StandScreens.takenPhoto(StandScreens.ZHANG_STAND, "THETA_3.JPG");
        // The flag marks the shot as still being fetched when it first arrives.
        shot.setIsLoadingTheta(true);

        // another point's shot is not this screen's
        EventBus.getDefault().post(new LoadThetaEvent("b1000000000000000000000000000002", 4, shot));
        ShadowLooper.idleMainLooper();
        assertEquals(1, gallery.getAdapter().getItemCount());
        // the shot's card comes while it is fetched from the camera
        EventBus.getDefault().post(new LoadThetaEvent(StandScreens.ZHANG_STAND, 4, shot));
        ShadowLooper.idleMainLooper();
        assertEquals(2, gallery.getAdapter().getItemCount());

        // saved: the list reloads, showing its dialog again, and the screen will report a change
        shot.setIsLoadingTheta(false);
        // The shot is saved before the code-3 event, so the reload finds it in the database and
        // the count stays at 2.
        new ThetaDao().saveTheta(shot);
        Dialog loading = ShadowDialog.getLatestDialog();
        EventBus.getDefault().post(new LoadThetaEvent(StandScreens.ZHANG_STAND, 3, shot));
        // Tasks run one at a time, up to 50, so the dialog can be caught while it shows. Idling
        // the whole looper could let the reload finish and hide it before the check.
        for (int i = 0; i < 50 && !loading.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(loading.isShowing());
        Backend.waitFor(() -> !loading.isShowing());
        assertEquals(2, gallery.getAdapter().getItemCount());
        // After this reload the screen sets result code 5000 but stays open.
        assertEquals(5000, shadowOf(detail).getResultCode());
        assertFalse(detail.isFinishing());
    }
}
