/*
 * Tests the plan screen's picture rows, with one picture, 1.JPG, imported from the fake gallery in
 * setUp. The helpers read the picture's ImageRow from ThetaDao, place a site for it, and confirm
 * the AlertDialog in front. Cloud storage is the Oss test server; only the delete tests start it,
 * and tearDown stops it together with the backend. The tests cover the preview, the scene name, an
 * invalid scale, deleting with storage up or down, and resuming an upload with and without a
 * network.
 */
package com.lorrabex.scan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnevo.bean.ImageRow;
import com.jalnevo.mvp.ui.activity.GLPhotoActivity;
import com.lorrabex.scan.greendao.LabelDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;
import com.lorrabex.scan.service.FactoryAutoUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plan screen's picture rows: preview of the checked site's picture (tv_preview), scene names,
 * deleting a picture (from cloud storage first) and continuing the upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanPicturesTest {
    private PlanOperationActivity plan;
    /**
     * The plan screen's picture list; row 0 is the single imported picture.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(PlanScreens.DATA);
        plan = PlanScreens.openFromHome();
        PlanScreens.galleryPhoto("hall.jpg", Color.BLUE, 200, 100);
        PlanScreens.importFromGallery(plan, R.id.btn_import_pictures, 1);
        list = plan.findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() throws Exception {
        // Oss.stop runs after every test, including the tests that never call Oss.start.
        Oss.stop();
        Backend.stop();
    }

    private ImageRow picture() {
        // Returns null once the picture is deleted, which the delete test waits for.
        return new ThetaDao().getThetaByProjectUidAndName(PlanScreens.MODEL_UID, "1.JPG");
    }

    /** The row's btn_mark places a site for the picture; OK fixes and checks it. */
    private void markPicture() throws Exception {
        list.getChildAt(0).findViewById(R.id.btn_mark).performClick();
        PlanScreens.idle();
        plan.findViewById(R.id.btn_ok).performClick();
        PlanScreens.idle();
    }

    private void confirmAlert() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlanScreens.idle();
    }

    @Test
    public void previewShowsTheCheckedSitesPicture() throws Exception {
        markPicture();
        plan.findViewById(R.id.tv_preview).performClick();

        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GLPhotoActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent carries the stored file path of the picture under FILE_PATH.
        assertEquals(picture().getFilePath(), preview.getStringExtra("FILE_PATH"));
    }

    @Test
    public void sceneNameIsSetAndClearedOnTheRow() throws Exception {
        list.getChildAt(0).findViewById(R.id.tv_scene_name).performClick();
        PlanScreens.confirmDialog("一号门");
        assertEquals("一号门", picture().getSceneName());
        assertEquals("一号门", ((TextView) list.getChildAt(0).findViewById(R.id.tv_scene_name)).getText().toString());

        // A long click asks to clear the scene name, and confirming it stores null.
        list.getChildAt(0).findViewById(R.id.tv_scene_name).performLongClick();
        confirmAlert();
        assertNull(picture().getSceneName());
    }

    @Test
    public void aScaleThatIsNoNumberLeavesTheScale() throws Exception {
        TextView scale = plan.findViewById(R.id.tv_scale);
        String before = scale.getText().toString();
        scale.performClick();
        // "1..5" does not parse as a number, so the scale text must stay as it was.
        PlanScreens.confirmDialog("1..5");
        assertEquals(before, scale.getText().toString());
    }

    @Test
    public void deleteRemovesThePictureFromCloudStorageThenFromThePhoneAndItsSite() throws Exception {
        Oss.start();
        // The key is the origin folder that storePlanProject set, followed by the picture's name,
        // so the delete has to remove exactly this object.
        String key = "models/5001/origin/1.JPG";
        Oss.put(key, Pictures.jpeg("1.JPG"));
        markPicture();
        ImageRow row = picture();
        // markPicture created a site label; its id is kept to check that deleting the picture
        // detaches the site instead of deleting it.
        long site = new LabelDb().findLabelsByProjectUid(PlanScreens.MODEL_UID, true).get(0).getId();

        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        confirmAlert();
        // The delete removes the cloud object first and finishes in the background, so the test
        // waits until both the stored row and the list row are gone.
        Backend.waitFor(() -> picture() == null && list.getChildCount() == 0);
        assertFalse(Oss.object(key).exists());
        assertFalse(new File(row.getFilePath()).exists());
        assertNull(new LabelDb().findLabelById(site).getImageName());
    }

    @Test
    public void deleteIsRefusedWhileCloudStorageIsDown() throws Exception {
        Oss.start();
        // With storage halted the cloud delete fails, and the checks below show that nothing was
        // removed on the phone.
        Oss.halt();
        ImageRow row = picture();

        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        confirmAlert();
        Screens.waitForSnackbar(plan, plan.getString(R.string.delete_error));
        assertEquals(row.getId(), picture().getId());
        assertTrue(new File(row.getFilePath()).exists());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void continueUploadStartsTheUploadOnlyWithANetwork() throws Exception {
        View resume = list.getChildAt(0).findViewById(R.id.btn_continue);
        ConnectivityManager net = (ConnectivityManager) plan.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection, so the click only shows a snackbar
        // and the button stays visible.
        shadowOf(net).setActiveNetworkInfo(null);
        resume.performClick();
        PlanScreens.idle();
        assertEquals(plan.getString(R.string.no_network_connection), Screens.snackbar(plan));
        assertEquals(View.VISIBLE, resume.getVisibility());

        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // getNextStartedService removes each intent it returns, so looping until null empties the
        // queue and the next read returns the service this click starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // services started before
        }
        resume.performClick();
        PlanScreens.idle();
        // With a network, the button hides and the upload service is started.
        assertEquals(View.GONE, resume.getVisibility());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FactoryAutoUploadService.class.getName(), started.getComponent().getClassName());
    }
}
