/*
 * Tests importing phone photos into simplified project 5001 from its operation screen. Three
 * gallery photos are created, and the import button starts PictureSelectorActivity for result. The
 * test selects the first two rows and hands the selector's result back to the operation screen.
 * The copies are then checked in the screen's list, in ThetaDao's rows for the project, and as
 * files under the project's thetas folder. Native graphics mode gives the generated bitmaps real
 * pixels for the photos and the screenshot.
 */
package com.lorrabex.scan;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.PictureSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Importing photos found on the phone into the project from the operation screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportPicturesTest {
    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(PictureScreens.DATA);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void selectedPhotosAreCopiedIntoTheProjectAndListed() throws Exception {
        // The gallery photos are created after the screen opens but before the selector is built,
        // so the selector's scan finds all three.
        FactoryOperationActivity screen = PictureScreens.open(ProjectType.PROJECT_TYPE_SIMPLIFIED);
        PlanScreens.galleryPhoto("old.jpg", Color.GRAY, 200, 100);
        PlanScreens.galleryPhoto("hall.jpg", Color.BLUE, 200, 100);
        PlanScreens.galleryPhoto("gate.jpg", Color.GREEN, 200, 100);

        screen.findViewById(R.id.btn_import_pictures).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<PictureSelectorActivity> controller = Robolectric.buildActivity(PictureSelectorActivity.class, request).setup();
        PictureSelectorActivity selector = controller.get();
        RecyclerView photos = selector.findViewById(R.id.selectorRecyclerView);
        // The selector loads the gallery asynchronously; waiting for at least three rows ensures
        // the first two clicks hit real rows.
        Backend.waitFor(() -> photos.getChildCount() >= 3);
        photos.getChildAt(0).performClick();
        photos.getChildAt(1).performClick();
        selector.findViewById(R.id.btn_ok).performClick();
        Backend.waitFor(selector::isFinishing);
        assertEquals(PictureSelectorActivity.RESULT_PICTURE_SELECTOR, shadowOf(selector).getResultCode());
        // The selector is built separately, so Robolectric does not route its result; the test
        // passes the code and intent to the screen itself.
        shadowOf(screen).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Two rows are expected because two photos were selected.
        Backend.waitFor(() -> list.getChildCount() == 2);
        // Copies are numbered in order: the first is saved as "1.JPG", and the second has scene
        // name "2" and a file 2.JPG in the thetas folder.
        List<ImageRow> rows = new ThetaDao().getThetasByProjectUid(5001L);
        assertEquals("1.JPG", rows.get(0).getSaveFileName());
        assertEquals("2", rows.get(1).getSceneName());
        assertTrue(new File(GetFileImg.PROJECT_PATH + "5001/thetas/2.JPG").exists());
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_scene_name)).getText().toString());
        // Writes a screenshot of the screen after import to target/factory-import.png.
        Screens.screenshot(screen, "target/factory-import.png");
    }
}
