/*
 * Exercises one picture row on the factory operation screen of a master project opened at "1.JPG".
 * A tap on the note button with "12" confirmed and a scene name set are read back from the first
 * Theta stored for project 5001, and from the row's own text. Long presses, each confirmed, clear
 * both to null. Tapping preview starts GLPhotoActivity with the intent the click recorded. Each
 * test starts from a freshly prepared phone and a backend seeded with PictureScreens.DATA, stopped
 * afterwards.
 */
package com.lorrabex.scan;

import android.content.Intent;
import android.widget.TextView;

import com.jalnevo.mvp.ui.activity.GLPhotoActivity;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A row's note and scene name (tap sets, long press clears) and its 360-degree preview. */
@RunWith(RobolectricTestRunner.class)
public class RowNotesTest {
    /**
     * Rebuilt by setUp before every test; both tests act only on its row at position 0.
     */
    private FactoryOperationActivity screen;

    @Before
    public void setUp() throws Exception {
        // Must come before the backend and the screen, since it resets static state an earlier
        // test may have left (tap debouncing, receiver, database instance, RxJava schedulers).
        Screens.setUpPhone();
        Backend.start(PictureScreens.DATA);
        screen = PictureScreens.open(ProjectType.PROJECT_TYPE_MASTER, "1.JPG");
    }

    @After
    public void tearDown() throws Exception {
        // Stopped after every test so the next setUp can start it again with its own data.
        Backend.stop();
    }

    @Test
    public void noteAndSceneNameAreSetByTapAndClearedByLongPress() throws Exception {
        PictureScreens.row(screen, 0, R.id.btn_note).performClick();
        PlanScreens.confirmDialog("12");
        PictureScreens.sceneName(screen, 0, "车间大门");
        // Read fresh from ThetaDao rather than from the row, so these asserts check what was
        // stored; index 0 of project 5001's Thetas is taken as the picture of row 0.
        assertEquals("12", new ThetaDao().getThetasByProjectUid(5001L).get(0).getNote());
        assertEquals("车间大门", new ThetaDao().getThetasByProjectUid(5001L).get(0).getSceneName());
        assertEquals("车间大门", ((TextView) PictureScreens.row(screen, 0, R.id.tv_scene_name)).getText().toString());

        // Each long press is followed by PictureScreens.confirm; both null checks come only after
        // the note and the scene name have each been confirmed.
        PictureScreens.row(screen, 0, R.id.btn_note).performLongClick();
        PictureScreens.confirm();
        PictureScreens.row(screen, 0, R.id.tv_scene_name).performLongClick();
        PictureScreens.confirm();
        assertNull(new ThetaDao().getThetasByProjectUid(5001L).get(0).getNote());
        assertNull(new ThetaDao().getThetasByProjectUid(5001L).get(0).getSceneName());
    }

    @Test
    public void previewOpensThePictureInThe360DegreeViewer() throws Exception {
        PictureScreens.row(screen, 0, R.id.btn_preview).performClick();
        // Consumes the intent the preview click recorded; building the viewer from that same
        // intent gives it the extras the row passed.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GLPhotoActivity.class.getName(), next.getComponent().getClassName());
        GLPhotoActivity viewer = Robolectric.buildActivity(GLPhotoActivity.class, next).setup().get();
        // Only the ending of the title is checked, so any prefix before the file name passes.
        assertTrue(viewer.getTitle().toString().endsWith("1.JPG"));
    }
}
