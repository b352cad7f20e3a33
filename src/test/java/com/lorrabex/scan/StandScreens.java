package com.lorrabex.scan;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.greendao.entity.StandingEntity;
import com.lorrabex.scan.mvp.ui.activity.LocationControlActivity;
import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;
import com.lorrabex.scan.widget.CrossPicDrawPicView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The site screen of the scan project 一号厂房 (seed_sites.json) as a user reaches it, a standing
 * point's detail opened by a tap on it, the records its standing points get on the phone, and the
 * services the app starts (MainActivity with the scan project list, the tabs of a point).
 */
final class StandScreens {
    static final long PROJECT_ID = 5001;
    static final String PROJECT = "一号厂房";
    /** The server's standing point of 张工, the logged-in user. */
    static final String ZHANG_STAND = "a1000000000000000000000000000001";
    /** Start requests the app made that no service got yet, and the services running. */
    private static final List<Intent> startRequests = new ArrayList<>();
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();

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

    /** Taps the point where the site screen drew it; the point hops (300 ms) and its detail opens. */
    static LocationControlActivity tapPoint(SiteNewActivity site, String uuid) throws Exception {
        // drawn as the user sees it (the view places its points' touch regions while drawing)
        Screens.screenshot(site, "target/point-site.png");
        CrossPicDrawPicView view = ReflectionHelpers.getField(site, "mDrawView");
        Rect bounds = drawnPoint(site, uuid).matrixRegion.getBounds();
        float[] xy = {bounds.exactCenterX(), bounds.exactCenterY()};
        ((Matrix) ReflectionHelpers.getField(view, "scaleTransMatrix")).mapPoints(xy);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(site).getNextStartedActivity();
        assertEquals(LocationControlActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LocationControlActivity.class, intent).setup().get();
    }

    static StandingEntity drawnPoint(SiteNewActivity site, String uuid) {
        List<StandingEntity> points = ReflectionHelpers.getField(ReflectionHelpers.getField(site, "mDrawView"), "pointList");
        return points.stream().filter(p -> uuid.equals(p.getStandingPositionUUID())).findFirst().get();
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

    /**
     * As Android does with a service the app asked to start (Robolectric runs none by itself): the
     * first request creates it from the app's intent, and binds it for the same intent; each
     * request reaches it with its intent.
     */
    @SuppressWarnings("unchecked")
    static <T extends Service> T runStarted(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            startRequests.add(intent);
        }
        Intent intent = startRequests.stream().filter(i -> type.getName().equals(i.getComponent().getClassName())).findFirst()
                .orElseThrow(() -> new AssertionError(type.getSimpleName() + " was not started"));
        startRequests.remove(intent);
        ServiceController<T> service = (ServiceController<T>) services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type, intent).create();
            services.put(type, service);
            app.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
        }
        service.get().onStartCommand(intent, 0, 1);
        return service.get();
    }

    /** Stops the running services, which stay on the event bus until destroyed. */
    static void stopServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        startRequests.clear();
    }

    /** The row of a list whose tv_file_name (or name) shows this text. */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.tv_file_name) != null ? row.findViewById(R.id.tv_file_name) : row.findViewById(R.id.name);
            if (name.equals(label.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static String text(RecyclerView list, String name, int id) {
        View row = row(list, name);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A download list's row shows its file downloaded. */
    static boolean finished(RecyclerView downloads, String name) {
        View row = row(downloads, name);
        return row != null && row.findViewById(R.id.down_finish).getVisibility() == View.VISIBLE;
    }

    /** Lets the screen's background work and the main thread's answers to it run in turn. */
    static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }
}
