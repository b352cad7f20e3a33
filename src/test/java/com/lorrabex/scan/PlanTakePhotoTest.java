package com.lorrabex.scan;

import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * btn_take_photo shoots for the checked site; with none checked it is refused before any call to
 * the camera. (The shot itself needs the Theta camera stand-in.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanTakePhotoTest {
    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(PlanScreens.DATA);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void takingAPhotoWithNoSiteCheckedIsRefused() throws Exception {
        PlanOperationActivity plan = PlanScreens.openFromHome();
        plan.findViewById(R.id.btn_take_photo).performClick();
        PlanScreens.idle();

        assertEquals("请选择要拍摄的站点", Screens.snackbar(plan));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
