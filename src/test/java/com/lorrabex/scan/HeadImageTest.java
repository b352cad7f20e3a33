/*
 * Opens a MASTER project's picture screen with two pictures on the seeded backend, then
 * long-presses the second picture and confirms, which must make it the head image.
 */
package com.lorrabex.scan;

import android.widget.TextView;

import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The head image (original point) of a MASTER project: a long press on a row's picture. */
@RunWith(RobolectricTestRunner.class)
public class HeadImageTest {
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
    public void longPressOnAPictureMakesItTheOriginalPoint() throws Exception {
        FactoryOperationActivity screen = PictureScreens.open(ProjectType.PROJECT_TYPE_MASTER, "1.JPG", "2.JPG");
        // Row index 1 is 2.JPG, the second name passed to open.
        PictureScreens.row(screen, 1, R.id.imageView).performLongClick();
        PictureScreens.confirm();

        assertEquals("原点:2.JPG", ((TextView) screen.findViewById(R.id.tv_head_img)).getText().toString());
        // The rows are redrawn after the change, so the screen is left idle before has_tag is
        // read; only the head picture's row is enabled.
        PlanScreens.idle();
        assertTrue(PictureScreens.row(screen, 1, R.id.has_tag).isEnabled());
        assertFalse(PictureScreens.row(screen, 0, R.id.has_tag).isEnabled());
    }
}
