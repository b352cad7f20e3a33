/*
 * Checks the composition screen's btn_upload against a fake backend and a fake cloud storage. A
 * project with one composite that carries a scene name is opened and uploaded after confirmation.
 * The test then reads the objects written under the project's panoramaOrigin folder and checks
 * that the stored project is marked as activated.
 */
package com.lorrabex.scan;

import com.jalnevo.bean.ImageRow;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.ui.activity.CompositionOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The composition screen's btn_upload: the project's lists go to cloud storage, then the project is activated. */
@RunWith(RobolectricTestRunner.class)
public class CompositionUploadTest {
    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(CompositionScreens.DATA);
        // The fake cloud storage receives the uploaded lists; Oss.object reads them back as files.
        Oss.start();
    }

    @After
    public void tearDown() throws Exception {
        CompositionScreens.close();
        Oss.stop();
        Backend.stop();
    }

    @Test
    public void uploadSendsTheListsAndActivates() throws Exception {
        FactoryProject project = CompositionScreens.storeProject();
        ImageRow composite = CompositionScreens.picture(project, "1.JPG", 0, true);
        // The scene name has to be saved with updateTheta before the screen opens, so the uploaded
        // list can contain it.
        composite.setSceneName("大堂");
        new ThetaDao().updateTheta(composite);
        CompositionOperationActivity screen = CompositionScreens.open(project);

        FactoryScreens.click(screen, R.id.btn_upload);
        // The upload asks for confirmation before it starts.
        UploadScreens.confirm();

        Screens.waitForSnackbar(screen, screen.getString(R.string.project_upload_and_activate_success));
        String origin = "models/" + CompositionScreens.UID + "/panoramaOrigin/";
        // regular.config is written even though it is empty for this project.
        assertEquals("", new String(Files.readAllBytes(Oss.object(origin + "regular.config").toPath()), "UTF-8"));
        // poi.txt holds one line for the single composite: its file name, the scene name, then 0.
        assertEquals("1.JPG,大堂,0\n", new String(Files.readAllBytes(Oss.object(origin + "poi.txt").toPath()), "UTF-8"));
        assertTrue(new FactoryProjectDb().findProjectByUid(CompositionScreens.UID).getIsActivatedSolver());
    }
}
