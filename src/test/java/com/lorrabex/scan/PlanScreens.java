package com.lorrabex.scan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.jess.arms.integration.AppManager;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.mvp.ui.activity.PictureSelectorActivity;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;
import com.lorrabex.scan.utils.DeviceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps of the plan-screen tests: a PLAN project stored on this phone and known to the
 * backend (src/test/resources/backend/plan_project.json), opened from Home's row; the phone's
 * gallery; picking in the picture selector.
 */
final class PlanScreens {
    static final String DATA = "src/test/resources/backend/plan_project.json";
    static final long MODEL_UID = 5001;

    private static final List<String> GALLERY = new ArrayList<>();
    private static ActivityController<PlanOperationActivity> planScreen;

    private PlanScreens() {
    }

    /** The project as creating it on this phone left it, and the device owner Home asks for. */
    static FactoryProject storePlanProject() {
        FactoryProject project = new FactoryProject();
        project.setUid(MODEL_UID);
        project.setProjectName("一号车间平面图");
        project.setProjectType(ProjectType.PROJECT_TYPE_PLAN.ordinal());
        project.setPanoramaOriginOssUrl("models/5001/origin/");
        new FactoryProjectDb().saveProject(project);
        DeviceUtils.getInstance().setDeviceOwnerPN("13900000003");
        GALLERY.clear();
        return project;
    }

    /** Logs in, taps the plan project's row on Home and opens the screen it starts. */
    static PlanOperationActivity openFromHome() throws Exception {
        storePlanProject();
        HomeActivity home = Screens.loginToHome();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlanOperationActivity.class.getName(), next.getComponent().getClassName());
        planScreen = Robolectric.buildActivity(PlanOperationActivity.class, next).setup().visible();
        idle();
        return planScreen.get();
    }

    /** A photo of one colour in the phone's gallery (DCIM), as the media scanner lists it. */
    static String galleryPhoto(String name, int color, int width, int height) throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        GALLERY.add(0, file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Taps btn_import_plan (or btn_import_pictures), picks the gallery's first photos in the
     * selector it opens and returns to the plan screen with the selector's result.
     */
    static void importFromGallery(PlanOperationActivity plan, int button, int count) throws Exception {
        plan.findViewById(button).performClick();
        Intent request = shadowOf(plan).getNextStartedActivityForResult().intent;
        planScreen.pause();
        ActivityController<PictureSelectorActivity> screen = Robolectric.buildActivity(PictureSelectorActivity.class, request).setup().visible();
        PictureSelectorActivity selector = screen.get();
        RecyclerView pictures = selector.findViewById(R.id.selectorRecyclerView);
        Backend.waitFor(() -> pictures.getChildCount() >= count);
        for (int i = 0; i < count; i++) {
            pictures.getChildAt(i).performClick();
        }
        if (request.getIntExtra("type", 0) != PictureSelectorActivity.TYPE_PLAN) {
            selector.findViewById(R.id.btn_ok).performClick();
        }
        Backend.waitFor(selector::isFinishing);
        screen.pause().stop();
        shadowOf(plan).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        planScreen.resume();
        screen.destroy();
        idle();
    }

    /**
     * Lets the screen's background work settle and draws the screen in front, as the phone shows
     * it to the user (the plan view finds its sites where it last drew them).
     */
    static void idle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        Backend.waitFor(() -> System.currentTimeMillis() > end);
        View screen = AppManager.getAppManager().getCurrentActivity().getWindow().getDecorView();
        pixel(screen, 0, 0);
    }

    /** A finger on the plan view (or a photo of the label screen): down at a point, moved by (dx, dy), lifted after holdMillis. */
    static void touch(View view, float x, float y, float dx, float dy, long holdMillis) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /**
     * Holds a finger on a site (or a label on a photo) until its menu shows (doing {@code meanwhile} while the finger is
     * down), lifts it and picks an item of the menu.
     */
    static void siteMenu(View view, float x, float y, int item, Runnable meanwhile) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        meanwhile.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, x, y, 0));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(null, i, item);
            }
        }
        idle();
    }

    /** Types into the dialog in front (if it asks for text) and taps its OK button. */
    static void confirmDialog(String input) throws Exception {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (input != null) {
            dialog.getInputEditText().setText(input);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** The colour the user sees at a point of a view. */
    static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** The phone's gallery: the photos added here, newest first. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            long now = System.currentTimeMillis() / 1000;
            for (String path : GALLERY) {
                cursor.addRow(new Object[]{path, now--});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
