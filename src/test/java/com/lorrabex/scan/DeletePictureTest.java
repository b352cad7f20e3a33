/*
 * Tests deleting a picture on a simplified project's operation screen against a fake backend and a
 * fake cloud storage. setUp puts two pictures both on the phone and in storage under the project's
 * origin folder, then opens the project from Home. tapDeleteAndConfirm deletes the first row. One
 * test checks that only that picture leaves storage, the database, the phone and the list; the
 * other halts storage and checks that the picture is kept and an error is shown.
 */
package com.lorrabex.scan;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.jalnevo.bean.ImageRow;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Deleting a picture on the operation screen: from cloud storage first, then from the phone. */
@RunWith(RobolectricTestRunner.class)
public class DeletePictureTest {
    private FactoryProject project;
    private ImageRow first;
    private ImageRow second;
    private FactoryOperationActivity screen;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start("src/test/resources/data/factory_projects.json");
        Oss.start();
        project = Screens.storeFactoryProject(5001, "一号车间", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        // Each picture is stored on the phone and, at the project's origin key, in fake storage,
        // so both deletion steps have something to remove.
        first = ProjectPicturesTest.storePicture(project, "1.JPG", true);
        second = ProjectPicturesTest.storePicture(project, "2.JPG", true);
        Oss.put(project.getPanoramaOriginOssUrl() + "1.JPG", Pictures.jpeg("1.JPG"));
        Oss.put(project.getPanoramaOriginOssUrl() + "2.JPG", Pictures.jpeg("2.JPG"));
        HomeActivity home = Screens.loginToHome();
        Screens.setDeviceOwner(home, ProjectPicturesTest.OWNER);
        // Opening a simplified project lands on FactoryOperationActivity, hence the cast.
        screen = (FactoryOperationActivity) Screens.openProject(home, project);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Both rows must be laid out before a test taps one.
        Backend.waitFor(() -> list.getChildCount() == 2);
    }

    @After
    public void tearDown() throws Exception {
        Oss.stop();
        Backend.stop();
    }

    /**
     * Deletes the list's first row, which the tests expect to be 1.JPG, and confirms with the
     * dialog's positive button.
     */
    private void tapDeleteAndConfirm() {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deletesFromCloudStorageThenFromThePhone() throws Exception {
        tapDeleteAndConfirm();

        Backend.waitFor(() -> new ThetaDao().getThetaById(first.getId()) == null);
        // By the time the row is gone from the database, the storage object is already deleted.
        assertFalse(Oss.object(project.getPanoramaOriginOssUrl() + "1.JPG").exists());
        Backend.waitFor(() -> !new File(first.getFilePath()).exists());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> list.getChildCount() == 1);
        // The second picture stays in the database and in storage.
        assertNotNull(new ThetaDao().getThetaById(second.getId()));
        assertTrue(Oss.object(project.getPanoramaOriginOssUrl() + "2.JPG").exists());
    }

    @Test
    public void keepsThePictureWhenCloudStorageCannotBeReached() throws Exception {
        // Storage stops answering, so the deletion cannot reach it.
        Oss.halt();
        tapDeleteAndConfirm();

        Backend.waitFor(() -> screen.getString(R.string.delete_error).equals(Screens.snackbar(screen)));
        // The failed storage call leaves both the database row and the file in place.
        assertNotNull(new ThetaDao().getThetaById(first.getId()));
        assertTrue(new File(first.getFilePath()).exists());
    }
}
