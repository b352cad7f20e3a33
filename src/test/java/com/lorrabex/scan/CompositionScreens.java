package com.lorrabex.scan;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.CompositionOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way a user reaches the composition screen: a COMPOSITION project on this phone (its model on
 * the server: src/test/resources/composition/models.json), opened from Home's row.
 */
final class CompositionScreens {
    static final String DATA = "src/test/resources/composition/models.json";
    static final long UID = 5801;
    private static ActivityController<CompositionOperationActivity> controller;

    private CompositionScreens() {
    }

    static FactoryProject storeProject() {
        return Screens.storeFactoryProject(UID, "大堂合成", ProjectType.PROJECT_TYPE_COMPOSITION);
    }

    /** A picture of the project on the phone: a material in slot locationId (1..6), or a composite. */
    static ImageRow picture(FactoryProject project, String name, long locationId, boolean composite) throws Exception {
        File file = new File(GetFileImg.PROJECT_PATH + project.getUid() + "/thetas/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Pictures.jpeg(name));
        ImageRow row = new ImageRow();
        row.setProjectId(project.getId());
        row.setProjectUid(project.getUid());
        row.setProjectName(project.getProjectName());
        row.setOriginalFileName(name);
        row.setSaveFileName(name);
        row.setFileName(name);
        row.setFilePath(file.getPath());
        row.setLocationId(locationId);
        row.setIsCompositeGraph(composite);
        row.setIsOssUpdate(composite);
        new ThetaDao().saveTheta(row);
        return row;
    }

    /** Logs in, fetches the device owner on Home and taps the project's row. */
    static CompositionOperationActivity open(FactoryProject project) throws Exception {
        HomeActivity home = Screens.loginToHome();
        Screens.setDeviceOwner(home, ProjectPicturesTest.OWNER);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).performClick());
        controller = Robolectric.buildActivity(CompositionOperationActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        CompositionOperationActivity screen = controller.get();
        RecyclerView slots = screen.findViewById(R.id.rv_material);
        Backend.waitFor(() -> slots.getChildCount() == 6);
        return screen;
    }

    /** The user leaves the screen (it stops its camera-state loop and its event subscriptions). */
    static void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** The view with the given id in slot i (0..5). */
    static View slot(CompositionOperationActivity screen, int i, int id) {
        return ((RecyclerView) screen.findViewById(R.id.rv_material)).getChildAt(i).findViewById(id);
    }

    static boolean filled(CompositionOperationActivity screen, int i) {
        return slot(screen, i, R.id.rl_content).getVisibility() == View.VISIBLE;
    }
}
