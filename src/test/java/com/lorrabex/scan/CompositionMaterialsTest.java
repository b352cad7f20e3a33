/*
 * Covers how the composition screen fills its six material slots and its composite list from a
 * project's pictures, and how a slot imports, previews and deletes a material. A picture stored
 * with slot number n counted from 1 lands in slot index n−1, and the import request for slot index
 * 2 carries location 3. Pictures stored with the last flag true go to recyclerView as composites
 * rather than to a slot.
 */
package com.lorrabex.scan;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalnevo.bean.ImageRow;
import com.jalnevo.mvp.ui.activity.GLPhotoActivity;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.ui.activity.CompositionOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.PictureSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

/** The composition screen's six material slots and its composites, as Home opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompositionMaterialsTest {
    private FactoryProject project;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(CompositionScreens.DATA);
        project = CompositionScreens.storeProject();
    }

    @After
    public void tearDown() throws Exception {
        CompositionScreens.close();
        Backend.stop();
    }

    @Test
    public void slotsAndCompositesLoadFromTheProjectsPictures() throws Exception {
        // Numbers 1 and 3 fill slots 0 and 2. 3.JPG is a composite, so slot 1 stays empty and the
        // list shows one row.
        CompositionScreens.picture(project, "1.JPG", 1, false);
        CompositionScreens.picture(project, "2.JPG", 3, false);
        CompositionScreens.picture(project, "3.JPG", 0, true);

        CompositionOperationActivity screen = CompositionScreens.open(project);
        // The title checked here comes from the project that CompositionScreens.storeProject
        // stored.
        assertEquals("大堂合成", ((TextView) screen.findViewById(R.id.tv_project_name)).getText().toString());
        RecyclerView composites = screen.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> composites.getChildCount() == 1);
        Screens.screenshot(screen, "target/composition-screen.png");
        assertTrue(CompositionScreens.filled(screen, 0));
        assertFalse(CompositionScreens.filled(screen, 1));
        assertTrue(CompositionScreens.filled(screen, 2));
        assertEquals("2.JPG", ((TextView) CompositionScreens.slot(screen, 2, R.id.tv_img_name)).getText().toString());
        assertEquals("3.JPG", ((TextView) composites.getChildAt(0).findViewById(R.id.tv_img_name)).getText().toString());
    }

    @Test
    public void theSelectedPhotoLandsInTheImportingSlot() throws Exception {
        CompositionOperationActivity screen = CompositionScreens.open(project);
        // A 200 by 100 blue photo is put in the gallery for the selector to list.
        PlanScreens.galleryPhoto("hall.jpg", Color.BLUE, 200, 100);

        CompositionScreens.slot(screen, 2, R.id.tv_import).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorActivity.TYPE_COMPOSITION, request.getIntExtra("type", -1));
        // Slot index 2 asks for location 3, the same one-based number used when pictures are
        // stored.
        assertEquals(3, request.getLongExtra("locationId", -1));
        // The selector is built by hand from the captured request, so its result has to be handed
        // back to the composition screen with receiveResult.
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, request).setup().get();
        RecyclerView pictures = selector.findViewById(R.id.selectorRecyclerView);
        Backend.waitFor(() -> pictures.getChildCount() > 0);
        pictures.getChildAt(0).performClick();
        Backend.waitFor(selector::isFinishing);
        shadowOf(screen).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        Backend.waitFor(() -> CompositionScreens.filled(screen, 2));
        // The imported photo shows as 1.JPG and only the importing slot changes; slot 0 stays
        // empty.
        assertEquals("1.JPG", ((TextView) CompositionScreens.slot(screen, 2, R.id.tv_img_name)).getText().toString());
        assertFalse(CompositionScreens.filled(screen, 0));
    }

    @Test
    public void aMaterialIsPreviewedAndDeleted() throws Exception {
        // Stored with number 2, the material fills slot index 1.
        ImageRow material = CompositionScreens.picture(project, "1.JPG", 2, false);
        CompositionOperationActivity screen = CompositionScreens.open(project);
        Backend.waitFor(() -> CompositionScreens.filled(screen, 1));

        CompositionScreens.slot(screen, 1, R.id.imageView).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(GLPhotoActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent's extras must mention the material's file path, checked through the
        // Bundle's string form.
        assertTrue(preview.getExtras().toString().contains(material.getFilePath()));

        CompositionScreens.slot(screen, 1, R.id.btn_delete).performClick();
        // Deleting from the slot removes both the database row and the file.
        Backend.waitFor(() -> !CompositionScreens.filled(screen, 1));
        assertNull(new ThetaDao().getThetaById(material.getId()));
        assertFalse(new File(material.getFilePath()).exists());
    }
}
