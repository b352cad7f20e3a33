/*
 * Robolectric tests, with native graphics, of labels on the working picture of project 5001, a
 * SIMPLIFIED project with three pictures. The screen is opened per test, not in setUp, so a test
 * can first store a label that the screen loads when it opens. Such a label sits at 50/50, so a
 * long press at the view's centre lands on it. Each result is read straight from LabelDb after the
 * action, and the label's long-press menu items are picked through PictureScreens.labelMenu.
 */
package com.lorrabex.scan;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.greendao.LabelDb;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The working picture and its labels: add one of the five styles, and the label's long-press menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureLabelsTest {
    /**
     * Set by openWithPictures, not in setUp, because some tests store a label first.
     */
    private FactoryOperationActivity screen;
    /**
     * The picture view; touches and long presses are sent to it.
     */
    private View pictureView;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(PictureScreens.DATA);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * All labels stored for project 5001, read anew on each call.
     */
    private List<Label> labels() {
        return new LabelDb().findLabelsByProjectUid(5001L);
    }

    private void openWithPictures() throws Exception {
        screen = PictureScreens.open(ProjectType.PROJECT_TYPE_SIMPLIFIED, "1.JPG", "2.JPG", "3.JPG");
        pictureView = screen.findViewById(R.id.picture_operation_view);
    }

    /** A label of style "1" in the middle of the first picture, as adding it there left it. */
    private Label storeLabel() {
        // Built as adding one at the picture's centre would leave it; callers read getId() after
        // saving and expect the save to have set it.
        Label label = new Label();
        label.setProjectUid(5001L);
        label.setImageName("1.JPG");
        label.setLabelStyle("1");
        label.setWidthPercent("50.0");
        label.setHeightPercent("50.0");
        new LabelDb().saveLabel(label);
        return label;
    }

    /**
     * Idles before the click so the dialog's list has children. The index counts laid-out
     * children, which fits these short lists.
     */
    private void pickListItem(int index) throws Exception {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        PlanScreens.idle();
        dialog.getRecyclerView().getChildAt(index).performClick();
        PlanScreens.idle();
    }

    @Test
    public void okSavesTheChosenLabelOnTheWorkingPictureAndCancelDropsIt() throws Exception {
        openWithPictures();
        PictureScreens.work(screen, 0);
        assertEquals("1.JPG", ((TextView) screen.findViewById(R.id.tv_working_img)).getText().toString());

        // Popup positions are one below the stored style: position 1 saves style "2".
        PictureScreens.chooseLabelStyle(screen, 1);
        screen.findViewById(R.id.btn_label_add).performClick();
        PlanScreens.idle();
        // btn_ok shows only while a label is being placed, and hides again once it is saved.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_ok).getVisibility());
        Screens.screenshot(screen, "target/factory-label-adding.png");
        screen.findViewById(R.id.btn_ok).performClick();
        PlanScreens.idle();

        assertEquals(1, labels().size());
        Label saved = labels().get(0);
        assertEquals("1.JPG", saved.getImageName());
        assertEquals("2", saved.getLabelStyle());
        // With no finger on the picture, the new label stays at 50.0 across.
        assertEquals("50.0", saved.getWidthPercent());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_ok).getVisibility());

        // Starting another label and cancelling it must leave the count at 1.
        screen.findViewById(R.id.btn_label_add).performClick();
        PlanScreens.idle();
        screen.findViewById(R.id.btn_cancel).performClick();
        PlanScreens.idle();
        assertEquals(1, labels().size());
    }

    @Test
    public void functionTypesListTheModelsScenesAndTheOtherPicturesSceneNames() throws Exception {
        long id = storeLabel().getId();
        openWithPictures();
        // Rows 1 and 2 get scene names before row 0 becomes the working picture, so the hotspot
        // list has these names to offer.
        PictureScreens.sceneName(screen, 1, "车间2");
        PictureScreens.sceneName(screen, 2, "车间大门");
        PictureScreens.work(screen, 0);

        PictureScreens.labelMenu(pictureView, R.id.function_type_switch_scene);
        // The scene list is waited for, unlike the hotspot list, which is read at once below.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("总装车间", ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().get(0).toString());
        pickListItem(0);
        // Picking a scene stores function type 1 with "5002" as its description.
        assertEquals(1, new LabelDb().findLabelById(id).getFunctionType());
        assertEquals("5002", new LabelDb().findLabelById(id).getFunctionDescription());

        PictureScreens.labelMenu(pictureView, R.id.function_type_switch_hotspot);
        List<CharSequence> hotspots = ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems();
        // Hotspots list the other pictures' scene names in row order, without the working picture.
        assertEquals("[车间2, 车间大门]", hotspots.toString());
        pickListItem(1);
        // Picking the second hotspot stores function type 2 with "3" as its description.
        assertEquals(2, new LabelDb().findLabelById(id).getFunctionType());
        assertEquals("3", new LabelDb().findLabelById(id).getFunctionDescription());
    }

    @Test
    public void describesMovesAndDeletesALabel() throws Exception {
        long id = storeLabel().getId();
        openWithPictures();
        PictureScreens.work(screen, 0);

        PictureScreens.labelMenu(pictureView, R.id.label_description);
        PlanScreens.confirmDialog("配电室入口");
        assertEquals("配电室入口", new LabelDb().findLabelById(id).getDescription());

        PictureScreens.labelMenu(pictureView, R.id.label_move);
        // confirmDialog with null accepts the dialog without typing anything.
        PlanScreens.confirmDialog(null);
        // Drags right by a quarter of the width. In an 800 px view the finger goes from 400 to
        // 600, about 75 percent, checked within 10.
        PictureScreens.touchCentre(pictureView, pictureView.getWidth() / 4f, 0, 100);
        screen.findViewById(R.id.btn_ok).performClick();
        PlanScreens.idle();
        float moved = Float.parseFloat(new LabelDb().findLabelById(id).getWidthPercent());
        assertEquals(75f, moved, 10f);

        PictureScreens.touchCentre(pictureView, -pictureView.getWidth() / 4f, 0, 100);
        PictureScreens.labelMenu(pictureView, R.id.label_delete);
        PlanScreens.confirmDialog(null);
        // Once deleted, the label can no longer be found by its id.
        assertNull(new LabelDb().findLabelById(id));
    }
}
