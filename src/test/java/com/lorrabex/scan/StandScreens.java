package com.lorrabex.scan;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The site screen of the scan project 一号厂房 (seed_sites.json) as a user reaches it, the records its
 * standing points get on the phone, and the upload services MainActivity starts.
 */
final class StandScreens {
    static final long PROJECT_ID = 5001;
    static final String PROJECT = "一号厂房";
    /** The server's standing point of 张工, the logged-in user. */
    static final String ZHANG_STAND = "a1000000000000000000000000000001";
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    private StandScreens() {
    }

    /** From the scan project list, the project's site screen, once the server's two points are on the phone. */
    static SiteNewActivity openSite() throws Exception {
        MainActivity list = Screens.openScanProjects();
        savePicture(7001L, "7001_plan.png", false);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Screens.projectRow(rows, 2).performClick();
        SiteNewActivity site = Robolectric.buildActivity(SiteNewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> new StandingsDao().getStandingsByPictureId(7001L).size() == 2);
        settle();
        return site;
    }

    /** A floor picture of the project on the phone with its image in the project's album. */
    static FloorPlanPicture savePicture(long id, String saveFileName, boolean local) throws Exception {
        FloorPlanPicture picture = new FloorPlanPicture();
        picture.setId(id);
        picture.floorPlanPictureId = id;
        picture.setProjectId(PROJECT_ID);
        picture.originalFileName = "一层平面图.png";
        picture.setSaveFileName(saveFileName);
        picture.width = 400;
        picture.height = 300;
        picture.setIsLocal(local);
        DbService.getInstance().saveFloorPlanPicture(picture);
        image(new File(GetFileImg.creatFile(PROJECT, "album"), saveFileName), Bitmap.CompressFormat.PNG);
        return picture;
    }

    /** A Theta photo of a standing point, taken on this phone and not uploaded. */
    static ImageRow takenPhoto(String standUuid, String name) throws Exception {
        File file = new File(GetFileImg.creatFile(PROJECT, "thetas"), name);
        image(file, Bitmap.CompressFormat.JPEG);
        ImageRow row = new ImageRow();
        row.setStandingPositionUUID(standUuid);
        row.setProjectId(PROJECT_ID);
        row.setProjectName(PROJECT);
        row.setFloorPlanPictureId(7001L);
        row.setOriginalFileName(name);
        row.setFileName(name);
        row.setFilePath(file.getPath());
        row.setCaptureDate("20231116090000");
        return row;
    }

    static void image(File file, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }

    /** The system starts a service MainActivity asks for. */
    static void startService(Class<? extends Service> service) {
        services.add(Robolectric.buildService(service).create().startCommand(0, 1));
    }

    /** Stops the started services, which stay on the event bus until destroyed. */
    static void stopServices() {
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
    }

    /** Lets the screen's background work and the main thread's answers to it run in turn. */
    static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }
}
