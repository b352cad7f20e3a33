/*
 * Tests the label screen reached from the plan screen's tv_label, with one imported picture in its
 * list. setUp opens the plan screen, imports hall.jpg and builds PlanLabelOperationActivity from
 * the intent that the click started. The helpers choose the working photo, add a label of a given
 * style through the style popup, and read back the labels stored for 1.JPG from LabelDb. The tests
 * check the stored labels, the snackbars that refuse an add, and the actions of the long-press
 * menu.
 */
package com.lorrabex.scan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.greendao.LabelDb;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.mvp.ui.activity.PlanLabelOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;
import com.lorrabex.scan.widget.PictureOperationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Labels on the photos: tv_label opens the label screen; a tap on a photo makes it the working
 * photo, on which labels of the five styles are added and edited from their long-press menu.
 * (Mark and head image are offered on master projects only; a plan project never shows them.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanLabelOperationTest {
    /**
     * Built anew in setUp for every test, so no label screen state carries over between tests.
     */
    private PlanLabelOperationActivity labels;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(PlanScreens.DATA);
        PlanOperationActivity plan = PlanScreens.openFromHome();
        PlanScreens.galleryPhoto("hall.jpg", Color.BLUE, 400, 200);
        PlanScreens.importFromGallery(plan, R.id.btn_import_pictures, 1);
        plan.findViewById(R.id.tv_label).performClick();
        // Robolectric does not launch the started activity by itself, so the test takes its intent
        // and builds the activity from it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        labels = Robolectric.buildActivity(PlanLabelOperationActivity.class, next).setup().visible().get();
        PlanScreens.idle();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    private void choosePhoto() throws Exception {
        RecyclerView list = labels.findViewById(R.id.recyclerView);
        // Tapping the first row's image makes 1.JPG the working photo; tv_working_img then shows
        // that name.
        list.getChildAt(0).findViewById(R.id.imageView).performClick();
        PlanScreens.idle();
    }

    /** btn_label_select, the style's row in its popup, btn_label_add, then OK. */
    private void addLabel(int style) throws Exception {
        labels.findViewById(R.id.btn_label_select).performClick();
        // The style chooser is a PopupWindow outside the activity's view tree, so it is found
        // through the application shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView options = popup.getContentView().findViewById(R.id.recyclerView);
        // A RecyclerView creates its row views only during layout, so without this
        // getChildAt(style) would have no row to click.
        layOut(options);
        // style is the row index in the popup; the tests pass 0 to 4.
        options.getChildAt(style).findViewById(R.id.layout).performClick();
        PlanScreens.idle();
        labels.findViewById(R.id.btn_label_add).performClick();
        PlanScreens.idle();
        labels.findViewById(R.id.btn_ok).performClick();
        PlanScreens.idle();
    }

    /** Lays out a list that shows in a popup or a dialog. */
    private static void layOut(View list) {
        // The width is fixed at 600 px and the height is capped at 1200 px with AT_MOST, so the
        // list takes its content height up to that limit.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
    }

    private List<Label> stored() {
        // Reads the labels of picture 1.JPG in the plan project; the tests rely on both the size
        // and the order of this list.
        return new LabelDb().findLabelsByProjectUidAndImageName(PlanScreens.MODEL_UID, "1.JPG", false);
    }

    @Test
    public void addsTheFiveLabelStylesOnTheWorkingPhoto() throws Exception {
        choosePhoto();
        assertEquals("1.JPG", ((TextView) labels.findViewById(R.id.tv_working_img)).getText().toString());
        for (int style = 0; style < 5; style++) {
            addLabel(style);
        }

        List<Label> added = stored();
        assertEquals(5, added.size());
        for (int style = 0; style < 5; style++) {
            // The stored style is the row index plus one, as a string: row 0 is stored as "1". The
            // list comes back in the order the labels were added.
            assertEquals(String.valueOf(style + 1), added.get(style).getLabelStyle());
        }
        Screens.screenshot(labels, "target/plan-labels.png");
    }

    @Test
    public void addingIsRefusedWithoutAStyleOrAWorkingPhoto() throws Exception {
        // Neither a style nor a working photo is chosen yet, so the missing style is reported
        // first.
        labels.findViewById(R.id.btn_label_add).performClick();
        PlanScreens.idle();
        assertEquals(labels.getString(R.string.please_choose_label), Screens.snackbar(labels));
        // Advancing the main looper by 5 seconds lets the first snackbar's display time pass
        // before the second attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // This time a style is chosen but no photo is, so the refusal asks for the base map and
        // nothing reaches the database.
        addLabel(0);
        PlanScreens.idle();
        assertEquals(labels.getString(R.string.please_choose_base_map), Screens.snackbar(labels));
        assertEquals(0, stored().size());
    }

    /** The label sits where the arrow's peak pointed: 40 px below the middle of the view. */
    @Test
    public void longPressMenuDescribesGivesAFunctionMovesAndDeletesALabel() throws Exception {
        choosePhoto();
        addLabel(1);
        PictureOperationView view = labels.findViewById(R.id.picture_operation_view);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f + 40;
        // The id is kept so that each step re-reads this same label instead of depending on list
        // order.
        long id = stored().get(0).getId();

        // The empty Runnable means nothing needs doing while the finger is held down.
        PlanScreens.siteMenu(view, x, y, R.id.label_description, () -> { });
        PlanScreens.confirmDialog("出口");
        assertEquals("出口", new LabelDb().findLabelById(id).getDescription());

        PlanScreens.siteMenu(view, x, y, R.id.function_type_switch_scene, () -> { });
        // The scene list loads in the background, so the test waits until the front dialog is a
        // MaterialDialog that has items.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog scenes = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Like the style popup, the dialog's list has no rows until it is laid out.
        layOut(scenes.getRecyclerView());
        scenes.getRecyclerView().getChildAt(0).performClick();
        Label switching = new LabelDb().findLabelById(id);
        assertEquals(1, switching.getFunctionType());
        assertEquals("5002", switching.getFunctionDescription());

        // The height percent is saved first, so the assertion below can only pass if the drag
        // changed it.
        String before = switching.getHeightPercent();
        PlanScreens.siteMenu(view, x, y, R.id.label_move, () -> { });
        PlanScreens.confirmDialog(null);
        // After confirming the move, the label is dragged 60 px straight down over 50 ms, and
        // btn_ok commits the new position.
        PlanScreens.touch(view, x, y, 0, 60, 50);
        labels.findViewById(R.id.btn_ok).performClick();
        PlanScreens.idle();
        assertNotEquals(before, new LabelDb().findLabelById(id).getHeightPercent());

        // The label now sits 60 px lower, so the delete menu must be opened at y + 60.
        PlanScreens.siteMenu(view, x, y + 60, R.id.label_delete, () -> { });
        PlanScreens.confirmDialog(null);
        assertEquals(0, stored().size());
    }
}
