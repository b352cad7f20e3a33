package com.lorrabex.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.mvp.ui.activity.CreateProjectActivity;
import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteScreenTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /** The floor picture 7001 of 一号厂房 as an earlier XY plan import left it on the phone. */
    private static void floorPictureOnPhone() throws Exception {
        FloorPlanPicture picture = new FloorPlanPicture();
        picture.setId(7001L);
        picture.floorPlanPictureId = 7001L;
        picture.setProjectId(5001L);
        picture.originalFileName = "一层平面图.png";
        picture.setSaveFileName("7001_plan.png");
        picture.width = 400;
        picture.height = 300;
        DbService.getInstance().saveFloorPlanPicture(picture);
        Bitmap plan = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        plan.eraseColor(Color.LTGRAY);
        File file = new File(GetFileImg.creatFile("一号厂房", "album"), "7001_plan.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            plan.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets the screen's background work and the main thread's answers to it run in turn. */
    private static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void anOpenedProjectShowsItsSitesAndTakesANewStandingPoint() throws Exception {
        MainActivity list = Screens.openScanProjects();
        floorPictureOnPhone();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Screens.projectRow(rows, 2).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        SiteNewActivity site = Robolectric.buildActivity(SiteNewActivity.class, intent).setup().get();
        StandingsDao stands = new StandingsDao();
        // the server's two points of 张工 and 李工 and the line between them come to the phone
        Backend.waitFor(() -> stands.getStandingsByPictureId(7001L).size() == 2
                && DbService.getInstance().getNotDeleteLineByProjectId(5001).size() == 1);

        // the plan and its points are read from the database and drawn
        settle();
        site.findViewById(R.id.btn_add_stand).performClick();
        assertTrue(site.findViewById(R.id.ll_confirm).isShown());
        // the new point drops in (400 ms) at the screen's centre before the user confirms it
        settle();
        site.findViewById(R.id.btn_ok).performClick();
        Backend.waitFor(() -> stands.getStandingsByPictureId(7001L).size() == 3);
        assertTrue(stands.getStandingsByPictureId(7001L).get(2).getIsLocalOnly());
        assertEquals(1001L, (long) stands.getStandingsByPictureId(7001L).get(2).getUploaderId());
        Screens.screenshot(site, "target/site-screen.png");

        // the project's settings are reached from the site screen
        ShadowLooper.idleMainLooper();
        site.findViewById(R.id.btn_edit_project).performClick();
        assertEquals(CreateProjectActivity.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());
    }
}
