package com.lorrabex.scan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.custom.FaroStandPictureView;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.FaroDao;
import com.lorrabex.scan.greendao.FaroPlyDao;
import com.lorrabex.scan.greendao.FaroPlyPicDao;
import com.lorrabex.scan.greendao.StandingsDao;
import com.lorrabex.scan.greendao.entity.FaroEntity;
import com.lorrabex.scan.greendao.entity.FaroPlyEntity;
import com.lorrabex.scan.greendao.entity.FaroPlyPicEntity;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.mvp.model.entity.PlyMatrixBitmap;
import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.mvp.ui.activity.PlanFaroStandActivity;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;
import com.lorrabex.scan.mvp.ui.adapter.PlyPlanPopAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 添加Faro站 from the site screen of 一号厂房: the FARO scans of the floor picture's standing points
 * come from the scanner as point clouds, are drawn on the plan, moved and saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanFaroStandTest {
    /**
     * Standing-point UUIDs used in the seeded scans; entries on the screen are matched on them.
     */
    private static final String STAND_A = "a1000000000000000000000000000001";
    private static final String STAND_B = "b1000000000000000000000000000002";

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start();
        Oss.start();
        FaroPlyServer.start();
    }

    @After
    public void tearDown() throws Exception {
        FaroPlyServer.stop();
        Oss.stop();
        Backend.stop();
    }

    /** Logs in, opens 一号厂房 (its floor picture 7001 on the phone, the FARO scans recorded) and taps btn_faro_stand. */
    private static PlanFaroStandActivity openFaroStand(String... scannedStands) throws Exception {
        // visible() attaches the screen's window so its views are laid out and can be drawn and
        // touched.
        return Robolectric.buildActivity(PlanFaroStandActivity.class, tapFaroStand(scannedStands)).setup().visible().get();
    }

    /** As openFaroStand, but returns the intent of the screen instead of opening it. */
    private static Intent tapFaroStand(String... scannedStands) throws Exception {
        MainActivity list = Screens.openScanProjects();
        // The stored size, 400 by 300, matches the plan image written below.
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
        // Written to the project's album folder under the saveFileName, so the screen can load the
        // plan.
        try (FileOutputStream out = new FileOutputStream(new File(GetFileImg.creatFile("一号厂房", "album"), "7001_plan.png"))) {
            plan.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Scans are named from 1 in the order given: the second stand gets Scan002.fls, and its
        // drawn PNG is named after it, as with Scan001.png.
        for (int i = 0; i < scannedStands.length; i++) {
            FaroEntity scan = new FaroEntity();
            scan.setStandingPositionUUID(scannedStands[i]);
            scan.setFloorPlanPictureId(7001L);
            scan.setProjectId(5001L);
            scan.setOriginalFileName("Scan00" + (i + 1) + ".fls");
            new FaroDao().saveFaro(scan);
        }
        // The project row at position 2 opens the site screen.
        Screens.projectRow(list.findViewById(R.id.recyclerView), 2).performClick();
        SiteNewActivity site = Robolectric.buildActivity(SiteNewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The site screen loads picture 7001's two standing points before btn_faro_stand is
        // tapped.
        Backend.waitFor(() -> new StandingsDao().getStandingsByPictureId(7001L).size() == 2);
        ShadowLooper.idleMainLooper();
        site.findViewById(R.id.btn_faro_stand).performClick();
        Intent faro = shadowOf(site).getNextStartedActivity();
        assertEquals(PlanFaroStandActivity.class.getName(), faro.getComponent().getClassName());
        return faro;
    }

    private static PlyPlanPopAdapter list(PlanFaroStandActivity screen) {
        return (PlyPlanPopAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
    }

    /** The list's entry of the standing point, once its point cloud is drawn. */
    private static PlyMatrixBitmap drawn(PlanFaroStandActivity screen, String stand) {
        // isDowning set means the cloud is still loading, so such entries are skipped.
        for (PlyMatrixBitmap bit : list(screen).getData()) {
            if (stand.equals(bit.standUuid) && !bit.isDowning) {
                return bit;
            }
        }
        return null;
    }

    /** Opens the list with tv_addPicture and ticks the row's checkbox. */
    private static void pick(PlanFaroStandActivity screen, PlyMatrixBitmap bit) {
        // The recycler is measured and laid out by hand at 1080 by 300 so the row's view holder
        // exists to be ticked.
        screen.findViewById(R.id.tv_addPicture).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 300);
        int position = list(screen).getData().indexOf(bit);
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_check).performClick();
    }

    /** Whether the loading dialog still shows. */
    private static boolean loading() {
        // Matches the ProgressDialog by its message and checks that it still shows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && "加载数据中".equals(shadowOf((ProgressDialog) dialog).getMessage().toString())
                    && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** tv_montage, and the confirmation's positive button. */
    private static void save(PlanFaroStandActivity screen) {
        screen.findViewById(R.id.tv_montage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aScannedPointCloudIsPlacedOnThePlanMovedAndSaved() throws Exception {
        PlanFaroStandActivity screen = openFaroStand(STAND_A);
        // Waits for the drawn cloud, then for the snackbar that ends loading.
        Backend.waitFor(() -> drawn(screen, STAND_A) != null);
        Screens.waitForSnackbar(screen, "完成加载已有的ply");
        PlyMatrixBitmap cloud = drawn(screen, STAND_A);
        // the scanner's cloud was read and drawn into a PNG on the phone
        assertTrue(new File(cloud.filePath).length() > 0);
        assertEquals("Scan001.png", cloud.originalFileName);

        pick(screen, cloud);
        FaroStandPictureView plan = screen.findViewById(R.id.compositePictureView);
        // Ticking one row puts exactly one picture on the plan.
        assertEquals(1, plan.getPictureMatrixBitmapList().size());

        // right_button held for a moment moves the picture right
        float before = cloud.endCenter.x;
        View right = screen.findViewById(R.id.right_button);
        // The button is held for 400 ms of real time and the looper is idled, so the moves
        // repeated while it is held can run.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(cloud.endCenter.x > before);
        // Only x changes: y stays at its starting value within 0.01.
        assertEquals(cloud.intoCenter.y, cloud.endCenter.y, 0.01);
        Screens.screenshot(screen, "target/faro-stand.png");

        save(screen);
        // the loading dialog, dismissed once, shows again for the upload
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The screen finishes once the upload and the save are done.
        Backend.waitFor(screen::isFinishing);

        // The saved row has an id from the server, and its picture exists in cloud storage under
        // the project's folder, named after the scan.
        FaroPlyPicEntity saved = new FaroPlyPicDao().findDataByStandUuid(STAND_A).get(0);
        assertNotNull(saved.getFaroPlyPicId());
        assertTrue(Oss.object(saved.getOssPath()).exists());
        assertTrue(saved.getOssPath().startsWith("一号厂房/") && saved.getOssPath().endsWith("_Scan001.png"));
        JSONObject move = new JSONObject(saved.getPicMoveInfo()).getJSONObject("picMoveInfo");
        // The stored move info holds the moved x centre.
        assertEquals(cloud.endCenter.x, move.getDouble("endCenterX"), 0.01);
    }

    /** Stand B's cloud, fetched before as an ASCII PLY. */
    private static void keepPlyOfStandB() throws Exception {
        // Five vertices spanning x from -1.5 to 2.5 and y from -1 to 2, that is 4 m by 3 m. The
        // red point at (0.5, 0.5) lies 2 m and 1.5 m from the lows, which gives pixel (200, 150).
        File ply = new File(GetFileImg.creatFile("一号厂房", "faroPly"), "Scan002.ply");
        Files.write(ply.toPath(), ("ply\nformat ascii 1.0\ncomment FARO Scene export\nelement vertex 5\n"
                + "property float x\nproperty float y\nproperty float z\nproperty uchar red\nproperty uchar green\n"
                + "property uchar blue\nend_header\n-1.5 -1 0.5 9 9 9\n2.5 -1 0.5 0 255 0\n2.5 2 1 0 0 255\n"
                + "-1.5 2 1 9 9 9\n0.5 0.5 1 255 0 0\n").getBytes(StandardCharsets.US_ASCII));
        FaroPlyEntity local = new FaroPlyEntity();
        local.setStandUuid(STAND_B);
        local.setFloorId(7001L);
        local.setFaroName("Scan002.fls");
        local.setPlyPath(ply.getPath());
        new FaroPlyDao().saveData(local);
    }

    @Test
    public void anUnreachableScannerLeavesTheScansAlreadyOnThePhone() throws Exception {
        // With the scanner halted, stand A fails, counted as 1 in the snackbar, while stand B is
        // drawn from its local PLY file.
        FaroPlyServer.halt();
        keepPlyOfStandB();
        PlanFaroStandActivity screen = openFaroStand(STAND_A, STAND_B);
        Screens.waitForSnackbar(screen, "网络获取Ply失败个数：1");
        Backend.waitFor(() -> drawn(screen, STAND_B) != null);
        PlyMatrixBitmap cloud = drawn(screen, STAND_B);
        // 4 m by 3 m at 100 px a metre
        assertEquals(400, cloud.originWidth, 0.01);
        assertEquals(300, cloud.originHeight, 0.01);
        // its red point in the middle of the room is drawn where it stands
        int middle;
        try (FileInputStream png = new FileInputStream(cloud.filePath)) {
            middle = BitmapFactory.decodeStream(png).getPixel(200, 150);
        }
        // The pixel counts as red when red exceeds both green and blue by more than 32.
        assertTrue(Color.red(middle) > Color.green(middle) + 32 && Color.red(middle) > Color.blue(middle) + 32);
        // and the loading dialog is gone
        assertFalse(loading());

        // placed at whole-number centres (200, 150) and saved, it is back at its place when the screen opens again
        pick(screen, cloud);
        save(screen);
        Backend.waitFor(screen::isFinishing);
        // Reopened with the same intent, the screen must load the saved cloud at its saved x.
        PlanFaroStandActivity again = Robolectric.buildActivity(PlanFaroStandActivity.class, screen.getIntent()).setup().visible().get();
        FaroStandPictureView plan = again.findViewById(R.id.compositePictureView);
        Backend.waitFor(() -> plan.getPictureMatrixBitmapList().size() == 1 && !loading());
        assertEquals(cloud.endCenter.x, plan.getPictureMatrixBitmapList().get(0).endCenter.x, 0.01);
    }

    @Test
    public void aScanMissingOnTheScannerDoesNotKeepTheOthersLoading() throws Exception {
        // the scanner has no cloud for the second point's scan
        PlanFaroStandActivity screen = openFaroStand(STAND_A, "not-on-the-scanner");
        Screens.waitForSnackbar(screen, "网络获取Ply失败个数：1");
        // The other stand is still drawn, and loading ends despite the failure.
        assertNotNull(drawn(screen, STAND_A));
        assertFalse(loading());
    }

    @Test
    public void anUnreachableCloudStorageSavesNothing() throws Exception {
        PlanFaroStandActivity screen = openFaroStand(STAND_A);
        Backend.waitFor(() -> drawn(screen, STAND_A) != null);
        pick(screen, drawn(screen, STAND_A));
        // Storage is halted after the tick and before the save. The upload fails, the screen stays
        // open and no row is stored.
        Oss.halt();
        save(screen);
        Screens.waitForSnackbar(screen, "上传到oss失败");
        assertFalse(screen.isFinishing());
        assertTrue(new FaroPlyPicDao().findDataByStandUuid(STAND_A).isEmpty());
    }

    @Test
    public void aCloudPlacedFromAnotherPhoneComesFromTheServerAtItsPlace() throws Exception {
        FaroPlyServer.halt();
        Backend.start("src/test/resources/data/faro_ply_pics.json");
        Bitmap png = Bitmap.createBitmap(601, 401, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        Oss.put("一号厂房/20261201_100000_Scan001.png", bytes.toByteArray());

        PlanFaroStandActivity screen = openFaroStand(STAND_A);
        FaroStandPictureView plan = screen.findViewById(R.id.compositePictureView);
        Backend.waitFor(() -> plan.getPictureMatrixBitmapList().size() == 1);
        PlyMatrixBitmap cloud = plan.getPictureMatrixBitmapList().get(0);
        // The id and the left-top place (40, -20) come from the server data, not from the phone.
        assertEquals(9601L, (long) cloud.faroPlyPicId);
        assertEquals(40, cloud.leftTopPoint.x, 0.01);
        assertEquals(-20, cloud.leftTopPoint.y, 0.01);
        // The drawn bitmap is about a quarter of the stored width: a width of 150 gives 600, which
        // is within 4 of 601.
        assertEquals(601, cloud.bitmap.getWidth() * 4, 4);
        // the (unreachable) scanner is not asked for a cloud the server already has
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // No snackbar after the wait means no failed scanner fetch was reported.
        assertNull(Screens.snackbar(screen));
    }

    @Test
    public void anUnreachableServerLeavesTheScansAlreadyOnThePhone() throws Exception {
        keepPlyOfStandB();
        // The intent is taken while the backend is up, and the backend is halted before the screen
        // opens. Stand B must still be drawn from its local PLY file, and loading must end.
        Intent faro = tapFaroStand(STAND_B);
        Backend.halt();
        PlanFaroStandActivity screen = Robolectric.buildActivity(PlanFaroStandActivity.class, faro).setup().visible().get();
        Backend.waitFor(() -> drawn(screen, STAND_B) != null);
        assertFalse(loading());
    }

    @Test
    public void aCloudMissingFromCloudStorageIsDrawnOnceItIsThere() throws Exception {
        FaroPlyServer.halt();
        Backend.start("src/test/resources/data/faro_ply_pics.json");
        // the server has the cloud's place, but cloud storage has no picture for it yet
        PlanFaroStandActivity screen = openFaroStand(STAND_A);
        FaroStandPictureView plan = screen.findViewById(R.id.compositePictureView);
        Backend.waitFor(() -> plan.getPictureMatrixBitmapList().size() == 1);
        // With no picture in storage, the placed entry has no bitmap, and loading still ends.
        assertNull(plan.getPictureMatrixBitmapList().get(0).bitmap);
        assertFalse(loading());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(601, 401, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        Oss.put("一号厂房/20261201_100000_Scan001.png", bytes.toByteArray());
        // Once the picture is stored, reopening the screen draws the entry's bitmap.
        PlanFaroStandActivity again = Robolectric.buildActivity(PlanFaroStandActivity.class, screen.getIntent()).setup().visible().get();
        FaroStandPictureView replan = again.findViewById(R.id.compositePictureView);
        Backend.waitFor(() -> replan.getPictureMatrixBitmapList().size() == 1 && replan.getPictureMatrixBitmapList().get(0).bitmap != null);
    }
}
