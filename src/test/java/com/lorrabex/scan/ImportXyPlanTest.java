/*
 * Tests importing an XY point file as a floor picture. openImport opens a scan project's site
 * screen from the list and answers its GET_CONTENT request with a generated point file. It then
 * builds DrawXyNewActivity from the intent the site starts and checks the chosen scale and a few
 * drawn pixels. The tests drive the crop view with touch events and the save button. They then
 * check the floor picture stored for project 5001 and the saved PNG, or the refusal when no crop
 * was made. site is kept in a field so the draw result can be returned to it.
 */
package com.lorrabex.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.entity.FloorPlanPicture;
import com.lorrabex.scan.mvp.ui.activity.DrawXyNewActivity;
import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;
import com.lorrabex.scan.widget.CropPicView;
import com.lorrabex.scan.widget.CrossPicDrawPicView;
import com.jalnevo.utils.GetFileImg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportXyPlanTest {
    /**
     * Set by openImport, so it is valid only after that call; the first test returns the draw
     * result to it.
     */
    private SiteNewActivity site;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * Opens 一号厂房 (no floor picture on the phone yet), taps 导入XY平面图 and picks an XY file:
     * the outline of a 60 m x 30 m hall, a point every 2 cm, and a column, under a header line.
     */
    private DrawXyNewActivity openImport() throws Exception {
        MainActivity list = Screens.openScanProjects();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Row 2 of the scan list is the project named 一号厂房 in the comment above.
        Screens.projectRow(rows, 2).performClick();
        site = Robolectric.buildActivity(SiteNewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // A visible empty view confirms that no floor picture exists before the import.
        assertTrue(site.findViewById(R.id.tv_empty).isShown());
        site.findViewById(R.id.btn_import_xy).performClick();
        Intent pick = shadowOf(site).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The file is written to the app's cache directory and offered as a file Uri, as a picker
        // might return it.
        File xy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hall.xyz");
        try (PrintWriter out = new PrintWriter(xy)) {
            out.println("x y z");
            // i / 50f steps 0.02 m, so i from 0 to 3000 covers x from 0 to 60 m along the walls at
            // y 0 and y 30.
            for (int i = 0; i <= 3000; i++) {
                out.println(i / 50f + " 0 1.2");
                out.println(i / 50f + " 30 1.2");
            }
            // The short walls at x 0 and x 60 run y from 0 to 30 m and are written with commas, so
            // the file mixes space and comma separators.
            for (int i = 0; i <= 1500; i++) {
                out.println("0," + i / 50f + ",1.2");
                out.println("60," + i / 50f + ",1.2");
            }
            // a column near the north-west corner
            out.println("2 28 1.2");
        }
        // The site started the picker itself, so the test delivers the picked file as that
        // request's result.
        shadowOf(site).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xy)));
        DrawXyNewActivity draw = Robolectric.buildActivity(DrawXyNewActivity.class,
                shadowOf(site).peekNextStartedActivityForResult().intent).setup().get();
        CropPicView crop = draw.findViewById(R.id.crop_pic_view);
        // too wide for 100 px/m, so the screen switches to 50 px/m and draws the points
        Backend.waitFor(() -> crop.getTestBit() != null);
        // At 50 px/m, 60 m is 3000 px and 30 m is 1500 px, plus one pixel each for the end points,
        // giving 3001×1501.
        assertEquals("50px/m", ((Spinner) draw.findViewById(R.id.px_spinner)).getSelectedItem());
        assertEquals("3001×1501px", ((TextView) draw.findViewById(R.id.px_num)).getText().toString());
        // north is up: the column is drawn 2 m below the top edge
        assertEquals(Color.BLACK, crop.getTestBit().getPixel(100, 100));
        assertEquals(Color.WHITE, crop.getTestBit().getPixel(100, 1400));
        return draw;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both set to now, with no meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void anXyFileIsCroppedAndSavedAsAFloorPicture() throws Exception {
        DrawXyNewActivity draw = openImport();
        // drawn again in red: the new picture takes the old one's place
        ((Spinner) draw.findViewById(R.id.color_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        draw.findViewById(R.id.ctv_cut_edge).performClick();
        View crop = draw.findViewById(R.id.crop_pic_view);
        // Drags from (105, 105) to (125, 125) in the crop view's own coordinates.
        touch(crop, MotionEvent.ACTION_DOWN, 105, 105);
        touch(crop, MotionEvent.ACTION_MOVE, 125, 125);
        touch(crop, MotionEvent.ACTION_UP, 125, 125);
        Screens.screenshot(draw, "target/import-xy-crop.png");
        ShadowLooper.idleMainLooper();
        // a crop given up (the name dialog cancelled) leaves the next one where it was
        draw.findViewById(R.id.ok_img).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        draw.findViewById(R.id.ok_img).performClick();

        // the name is offered as the project's first floor picture
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The name suggested is "XY平面图1", and it is saved with a .png suffix.
        assertEquals("XY平面图1", dialog.getInputEditText().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(draw::isFinishing);

        List<FloorPlanPicture> pictures = DbService.getInstance().getFloorPlanPictureListByProjectId(5001L);
        // Exactly one picture is stored, even though save was pressed twice, because the first
        // save was cancelled.
        assertEquals(1, pictures.size());
        FloorPlanPicture picture = pictures.get(0);
        assertEquals("XY平面图1.png", picture.originalFileName);
        assertTrue(picture.getIsLocal());
        assertFalse(picture.complete);
        assertEquals(1001L, (long) picture.uploaderId);
        // the crop starts at the hall's corner: its two walls run along the picture's left and top edges
        byte[] png = Files.readAllBytes(new File(GetFileImg.creatFile("一号厂房", "album"), picture.getSaveFileName()).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals((int) picture.width, saved.getWidth());
        // Red at the middle of the left and top edges, and white at the centre, show the two walls
        // along those edges.
        assertEquals(Color.RED, saved.getPixel(0, saved.getHeight() / 2));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, 0));
        assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));

        // back on the site screen the new floor picture is drawn from the phone (the server does not have it yet)
        Screens.returnResult(site, draw);
        CrossPicDrawPicView plan = (CrossPicDrawPicView) ((ViewGroup) site.findViewById(R.id.fl_draw)).getChildAt(0);
        Backend.waitFor(() -> plan.getFloorPlanPictureId() == picture.floorPlanPictureId);
        assertFalse(site.findViewById(R.id.tv_empty).isShown());
        // Four rounds of real sleep and looper idling give the plan's asynchronous drawing time to
        // finish before the screenshot.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        Screens.screenshot(site, "target/import-xy-site.png");
    }

    @Test
    public void savingWithoutACropAsksForOne() throws Exception {
        DrawXyNewActivity draw = openImport();
        // ok_img is tapped with no crop drawn.
        draw.findViewById(R.id.ok_img).performClick();
        Screens.waitForSnackbar(draw, draw.getString(R.string.please_cut));
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // No floor picture row is created for project 5001 when save is refused.
        assertTrue(DbService.getInstance().getFloorPlanPictureListByProjectId(5001L).isEmpty());
    }
}
