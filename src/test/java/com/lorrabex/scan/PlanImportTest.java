/*
 * Drives the plan screen through Robolectric as a user would: it opens the plan project from Home,
 * imports a floor plan and then pictures from the fake gallery, and checks both what is drawn and
 * what is stored. Each test sets up the phone and starts the backend from PlanScreens.DATA, and
 * stops the backend afterwards.
 */
package com.lorrabex.scan;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanImportTest {
    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        // The backend must be running before openFromHome, which logs in and waits for Home's list
        // to fill from it.
        Backend.start(PlanScreens.DATA);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void importedPlanShowsOnThePlanViewAndPicturesInTheList() throws Exception {
        PlanOperationActivity plan = PlanScreens.openFromHome();
        assertEquals("一号车间平面图", ((TextView) plan.findViewById(R.id.tv_project_name)).getText().toString());

        // The plan photo is a solid red 400 by 200 JPEG, so any pixel inside the drawn plan should
        // read as red.
        PlanScreens.galleryPhoto("floor.jpg", Color.RED, 400, 200);
        PlanScreens.importFromGallery(plan, R.id.btn_import_plan, 1);
        Screens.screenshot(plan, "target/plan-import.png");

        View view = plan.findViewById(R.id.plan_operation_view);
        int center = PlanScreens.pixel(view, view.getWidth() / 2, view.getHeight() / 2);
        // JPEG compression shifts colours slightly, so the check uses bounds instead of exact
        // equality, and the hex value becomes the failure message.
        assertTrue(Integer.toHexString(center), Color.red(center) > 200 && Color.green(center) < 60);
        assertEquals("plan.JPG", new ThetaDao().getPlanByProjectUid(PlanScreens.MODEL_UID).getSaveFileName());

        PlanScreens.galleryPhoto("hall.jpg", Color.BLUE, 200, 100);
        PlanScreens.galleryPhoto("gate.jpg", Color.GREEN, 200, 100);
        // The gallery lists the newest photo first, so gate.jpg and hall.jpg are picked; pictures
        // are stored under numbered names in pick order, not under their gallery names.
        PlanScreens.importFromGallery(plan, R.id.btn_import_pictures, 2);

        RecyclerView list = plan.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("1.JPG", ((TextView) list.getChildAt(0).findViewById(R.id.tv_img_name)).getText().toString());
        assertEquals("2.JPG", ((TextView) list.getChildAt(1).findViewById(R.id.tv_img_name)).getText().toString());
    }
}
