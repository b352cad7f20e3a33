package com.lorrabex.scan;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorrabex.scan.mvp.ui.activity.PlanLabelOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Labels on the photos: tv_label opens the label screen, where a tap on a photo makes it the
 * working photo. (Adding a label needs the label pictures in assets, not in the tree yet.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanLabelOperationTest {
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
    public void tappingAPhotoMakesItTheWorkingPhoto() throws Exception {
        PlanOperationActivity plan = PlanScreens.openFromHome();
        PlanScreens.galleryPhoto("hall.jpg", Color.BLUE, 400, 200);
        PlanScreens.importFromGallery(plan, R.id.btn_import_pictures, 1);

        plan.findViewById(R.id.tv_label).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlanLabelOperationActivity labels = Robolectric.buildActivity(PlanLabelOperationActivity.class, next).setup().visible().get();
        PlanScreens.idle();
        RecyclerView list = labels.findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.imageView).performClick();
        PlanScreens.idle();
        assertEquals("1.JPG", ((TextView) labels.findViewById(R.id.tv_working_img)).getText().toString());

        Screens.screenshot(labels, "target/plan-labels.png");
    }
}
