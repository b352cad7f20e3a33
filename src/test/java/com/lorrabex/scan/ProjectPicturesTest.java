/*
 * Checks the operation screens' picture lists: a picture kept on the phone, one whose file is
 * fetched from cloud storage, one found nowhere, and a sky project's screen. storePicture seeds
 * picture rows before a screen opens, writing a JPEG under the project's thetas folder for local
 * pictures and a download name for remote ones; PlanUploadTest reuses it. setUp starts the backend
 * with the factory projects and then the storage server, and tearDown stops them in reverse order.
 * Results are read from the list's rows, the stored picture rows, the fetched files, toasts and
 * the drawn thumbnail.
 */
package com.lorrabex.scan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.FactorySkyOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The project's pictures on the operation screen: the phone's own and those fetched from cloud storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectPicturesTest {
    /** The seed's device owner, whose device (Bluetooth MACs, camera) the phone uses. */
    static final String OWNER = "13900000003";

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start("src/test/resources/data/factory_projects.json");
        Oss.start();
    }

    @After
    public void tearDown() throws Exception {
        Oss.stop();
        Backend.stop();
    }

    /** Stores a picture row of the project; with a local file unless it is only in cloud storage. */
    static ImageRow storePicture(FactoryProject project, String name, boolean local) throws Exception {
        // The original, save and file names are all set to the same given name.
        ImageRow row = new ImageRow();
        row.setProjectId(project.getId());
        row.setProjectUid(project.getUid());
        row.setProjectName(project.getProjectName());
        row.setOriginalFileName(name);
        row.setSaveFileName(name);
        row.setFileName(name);
        // Marked as uploaded for both kinds, local and remote.
        row.setIsOssUpdate(true);
        if (local) {
            // For project 5001 and R0010001.JPG this is PROJECT_PATH + "5001/thetas/R0010001.JPG",
            // the same layout the fetched file is checked against below.
            File file = new File(GetFileImg.PROJECT_PATH + project.getUid() + "/thetas/" + name);
            // Creates the thetas folder first so the write does not fail on a missing directory.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Pictures.jpeg(name));
            row.setFilePath(file.getPath());
        } else {
            // A remote row has no file path, only the project's origin URL plus the name, which is
            // the key a test puts the bytes under.
            row.setDownloadName(project.getPanoramaOriginOssUrl() + name);
        }
        // Saved before returning, so callers can use the row's id.
        new ThetaDao().saveTheta(row);
        return row;
    }

    @Test
    public void listsThePicturesAndFetchesMissingOnesFromCloudStorage() throws Exception {
        FactoryProject project = Screens.storeFactoryProject(5001, "一号车间", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        storePicture(project, "R0010001.JPG", true);
        ImageRow remote = storePicture(project, "R0010002.JPG", false);
        // Only the second picture is put in storage; the third is left missing on purpose.
        Oss.put(remote.getDownloadName(), Pictures.jpeg("R0010002.JPG"));
        storePicture(project, "R0010003.JPG", false);

        HomeActivity home = Screens.loginToHome();
        Screens.setDeviceOwner(home, OWNER);
        FactoryOperationActivity screen = (FactoryOperationActivity) Screens.openProject(home, project);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // All three rows are listed, including the one whose file cannot be found.
        Backend.waitFor(() -> list.getChildCount() == 3);
        // The file path is filled in only once the remote picture has been downloaded.
        Backend.waitFor(() -> new ThetaDao().getThetaById(remote.getId()).getFilePath() != null);
        // one not in cloud storage: the screen says so
        Backend.waitFor(() -> "图片：R0010003.JPG未找到".equals(ShadowToast.getTextOfLatestToast()));

        File fetched = new File(new ThetaDao().getThetaById(remote.getId()).getFilePath());
        assertEquals(GetFileImg.PROJECT_PATH + "5001/thetas/R0010002.JPG", fetched.getPath());
        // The fetched file holds exactly the bytes put in storage.
        assertArrayEquals(Pictures.jpeg("R0010002.JPG"), Files.readAllBytes(fetched.toPath()));
        // The fetched row's progress bar is hidden once its thumbnail is ready.
        Backend.waitFor(() -> list.getChildAt(1).findViewById(R.id.thumb_progress_bar).getVisibility() == View.GONE);
        // the phone's picture shows as the row's thumbnail, through the app's image loader
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.imageView);
        Backend.waitFor(() -> thumbnail.getDrawable() != null);
        // The thumbnail is drawn into a bitmap so its centre pixel can be read.
        Bitmap shown = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888);
        thumbnail.draw(new Canvas(shown));
        // The expected red is the low byte of the name's hash, allowed to differ by 8 after JPEG
        // coding and scaling.
        assertEquals("R0010001.JPG".hashCode() & 0xFF, Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)), 8);
        Screens.screenshot(screen, "target/factory-operation-pictures.png");
    }

    @Test
    public void skyProjectOpensOnTheOperationScreenWithoutBluetooth() throws Exception {
        // A sky project opens a different operation screen class.
        FactoryProject project = Screens.storeFactoryProject(5003, "厂区航拍", ProjectType.PROJECT_TYPE_SKY);
        storePicture(project, "DJI_0001.JPG", true);
        HomeActivity home = Screens.loginToHome();
        Screens.setDeviceOwner(home, OWNER);

        Activity screen = Screens.openProject(home, project);
        assertTrue(screen instanceof FactorySkyOperationActivity);
        assertEquals("厂区航拍", ((TextView) screen.findViewById(R.id.tv_project_name)).getText().toString());
        // The sky screen hides the Bluetooth state row.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bluetooth_state).getVisibility());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Its single stored picture is still listed.
        Backend.waitFor(() -> list.getChildCount() == 1);
    }
}
