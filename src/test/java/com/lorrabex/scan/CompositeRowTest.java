/*
 * Exercises the first row of the composition screen's composite list, built from 1.JPG stored as a
 * composite whose upload flag is cleared. The tests set and clear the scene name through its
 * dialogs, upload the composite with continue, and delete it, checking the database, the Oss store
 * and the local file. setUp starts Backend and Oss. tearDown closes the screen, destroys the
 * upload service if one was built, then stops Oss and the backend.
 */
package com.lorrabex.scan;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnevo.bean.ImageRow;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.ui.activity.CompositionOperationActivity;
import com.lorrabex.scan.service.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A composite's row: scene name, continue upload, delete (cloud storage first). */
@RunWith(RobolectricTestRunner.class)
public class CompositeRowTest {
    private FactoryProject project;
    private ImageRow composite;
    private CompositionOperationActivity screen;
    /**
     * Only the upload test builds this; it stays null in the others, which is why tearDown checks
     * it.
     */
    private ServiceController<UploadService> uploads;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(CompositionScreens.DATA);
        Oss.start();
        project = CompositionScreens.storeProject();
        composite = CompositionScreens.picture(project, "1.JPG", 0, true);
        // The upload flag is cleared and saved before the screen opens, and that is what gives the
        // row its continue button.
        composite.setIsOssUpdate(false);
        new ThetaDao().updateTheta(composite);
        screen = CompositionScreens.open(project);
        Backend.waitFor(() -> row().getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() throws Exception {
        CompositionScreens.close();
        if (uploads != null) {
            uploads.destroy();
        }
        Oss.stop();
        Backend.stop();
    }

    /**
     * An empty list yields a fresh unattached View instead of null, so the lambdas that poll the
     * row can call this before the adapter has bound anything.
     */
    private View row() {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        return list.getChildCount() == 0 ? new View(screen) : list.getChildAt(0);
    }

    @Test
    public void theSceneNameIsSetAndCleared() throws Exception {
        row().findViewById(R.id.tv_scene_name).performClick();
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        edit.getInputEditText().setText("大堂");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(() -> "大堂".equals(((TextView) row().findViewById(R.id.tv_scene_name)).getText().toString()));
        assertEquals("大堂", new ThetaDao().getThetaById(composite.getId()).getSceneName());

        // A long click asks to clear the name; confirming it leaves the stored scene name null.
        row().findViewById(R.id.tv_scene_name).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> new ThetaDao().getThetaById(composite.getId()).getSceneName() == null);
    }

    @Test
    public void continueUploadPutsTheCompositeIntoCloudStorage() throws Exception {
        // the upload service Home started, as the system runs it
        uploads = Robolectric.buildService(UploadService.class, new Intent(RuntimeEnvironment.getApplication(), UploadService.class)).create();
        assertEquals(View.VISIBLE, row().findViewById(R.id.btn_continue).getVisibility());

        row().findViewById(R.id.btn_continue).performClick();
        // The flag turning true signals that the upload is done. The object is then read under the
        // project's panorama-origin prefix plus the file name and compared byte for byte.
        Backend.waitFor(() -> new ThetaDao().getThetaById(composite.getId()).getIsOssUpdate());
        assertArrayEquals(Pictures.jpeg("1.JPG"), Files.readAllBytes(Oss.object(project.getPanoramaOriginOssUrl() + "1.JPG").toPath()));
    }

    @Test
    public void deletesFromCloudStorageThenFromThePhone() throws Exception {
        // The object is put first so that its absence afterwards proves the delete reached cloud
        // storage.
        Oss.put(project.getPanoramaOriginOssUrl() + "1.JPG", Pictures.jpeg("1.JPG"));
        row().findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The database row is awaited first and the local file last, following the
        // cloud-then-phone order of the delete.
        Backend.waitFor(() -> new ThetaDao().getThetaById(composite.getId()) == null);
        assertFalse(Oss.object(project.getPanoramaOriginOssUrl() + "1.JPG").exists());
        Backend.waitFor(() -> !new File(composite.getFilePath()).exists());
    }
}
