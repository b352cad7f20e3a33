package com.lorrabex.scan;

import android.support.v7.widget.RecyclerView;

import com.jalnevo.bean.ImageRow;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The plan screen's btn_upload: regular.config, poi.txt, plan.txt and label.txt go to cloud
 * storage, then the project is activated. Only a master project pays for stations, and Home opens
 * the plan screen for PLAN projects alone, so no payment comes up here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanUploadTest {
    private static final String ORIGIN = "models/5001/origin/";

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(PlanScreens.DATA);
        Oss.start();
    }

    @After
    public void tearDown() throws Exception {
        Oss.stop();
        Backend.stop();
    }

    private static String object(String name) throws Exception {
        return new String(Files.readAllBytes(Oss.object(ORIGIN + name).toPath()), StandardCharsets.UTF_8);
    }

    /** An uploaded picture with its scene name, not bound to a site yet. */
    @Test
    public void uploadSendsTheListsAndActivates() throws Exception {
        FactoryProject model = new FactoryProject();
        model.setUid(PlanScreens.MODEL_UID);
        model.setProjectName("一号车间平面图");
        ImageRow picture = ProjectPicturesTest.storePicture(model, "1.JPG", true);
        picture.setSceneName("一号门");
        picture.setLocationId(-1L);
        new ThetaDao().updateTheta(picture);
        PlanOperationActivity plan = PlanScreens.openFromHome();
        RecyclerView list = plan.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> list.getChildCount() == 1);
        // the picture's site on the plan
        list.getChildAt(0).findViewById(R.id.btn_mark).performClick();
        PlanScreens.idle();
        plan.findViewById(R.id.btn_ok).performClick();
        PlanScreens.idle();

        plan.findViewById(R.id.btn_upload).performClick();
        UploadScreens.confirm();

        Screens.waitForSnackbar(plan, plan.getString(R.string.project_upload_and_activate_success));
        assertEquals("", object("regular.config"));
        assertEquals("1.JPG,一号门,0\n", object("poi.txt"));
        assertTrue(object("plan.txt").startsWith("1.fls,1,0,0,"));
        assertEquals("", object("label.txt"));
        assertTrue(new FactoryProjectDb().findProjectByUid(PlanScreens.MODEL_UID).getIsActivatedSolver());
    }
}
