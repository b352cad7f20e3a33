package com.lorrabex.scan;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnevo.bean.ImageRow;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Marks on a MASTER project: where another picture stands on the working picture, accepted only
 * below the picture's middle and inside its left and right edges.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkPositionTest {
    /**
     * The operation screen that setUp opens; each test works on it.
     */
    private FactoryOperationActivity screen;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(PictureScreens.DATA);
        screen = PictureScreens.open(ProjectType.PROJECT_TYPE_MASTER, "1.JPG", "2.JPG");
        PictureScreens.bluetoothOnline(screen);
        PictureScreens.work(screen, 0);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * The first ImageRow stored for project 5001, which the tests treat as the working picture's
     * row. The query runs anew on each call, so it sees what ok() has just saved.
     */
    private ImageRow working() {
        return new ThetaDao().getThetasByProjectUid(5001L).get(0);
    }

    /**
     * Taps btn_ok, then idles so the save and any dialog or snackbar are in place before the
     * caller asserts.
     */
    private void ok() throws Exception {
        screen.findViewById(R.id.btn_ok).performClick();
        PlanScreens.idle();
    }

    @Test
    public void aPointOnTheFloorIsSavedAsTheOtherPicturesMark() throws Exception {
        // No finger moves the mark here, so it stays where btn_mark put it: at 50.0 across and at
        // or below the middle.
        PictureScreens.row(screen, 1, R.id.btn_mark).performClick();
        PlanScreens.idle();
        Screens.screenshot(screen, "target/factory-mark.png");
        ok();

        PictureScreens.shows(screen, R.string.acquire_success);
        ImageRow row = working();
        assertTrue(row.getHasTag());
        assertEquals("2.JPG", row.getAttachImageName());
        assertEquals("50.0", row.getWPercent());
        // The message argument shows the stored height when the check fails.
        assertTrue(row.getHPercent(), Float.parseFloat(row.getHPercent()) >= 50);
    }

    @Test
    public void aPointAboveThePicturesMiddleIsRefused() throws Exception {
        PictureScreens.row(screen, 1, R.id.btn_mark).performClick();
        PlanScreens.idle();
        View picture = screen.findViewById(R.id.picture_operation_view);
        // A drag from the centre upward by a quarter of the view's height. For a 400 px tall view,
        // dy is -100, so the finger ends at y 100, above the middle.
        PictureScreens.touchCentre(picture, 0, -picture.getHeight() / 4f, 100);
        ok();

        MaterialDialog refusal = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The refusal comes as a MaterialDialog with acquire_fail, and the row keeps no tag.
        assertEquals(screen.getString(R.string.acquire_fail), refusal.getContentView().getText().toString());
        assertFalse(working().getHasTag());
    }

    @Test
    public void aRowsNoteChoosesThePictureToMark() throws Exception {
        // Gives row 1 the note "7". The link_map popup then offers notes, and picking entry 0 puts
        // "7" on the button.
        PictureScreens.row(screen, 1, R.id.btn_note).performClick();
        PlanScreens.confirmDialog("7");
        screen.findViewById(R.id.btn_link_map).performClick();
        PictureScreens.pickFromPopup(0);
        assertEquals("7", ((Button) screen.findViewById(R.id.btn_link_map)).getText().toString());

        // btn_link_mark marks the picture chosen by the note, with no touch on the picture, and
        // ok() saves it.
        screen.findViewById(R.id.btn_link_mark).performClick();
        PlanScreens.idle();
        ok();
        assertEquals("2.JPG", working().getAttachImageName());
    }
}
