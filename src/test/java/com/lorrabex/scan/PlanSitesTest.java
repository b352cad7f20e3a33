/*
 * Drives the plan operation screen under Robolectric to check how sites are placed, bound to
 * pictures, shown by a tap and edited from the long-press menu. Results are read back both from
 * the screen (tv_checked_img, snackbars, button visibility) and from the label and picture tables.
 * setUp readies the phone, starts the backend with the plan data and only then opens the plan
 * screen from home, filling the plan and view fields that every helper and test uses. tearDown
 * stops the backend so each test starts from the same data.
 */
package com.lorrabex.scan;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrabex.scan.greendao.LabelDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;
import com.lorrabex.scan.widget.PlanOperationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Sites on the plan: placed with btn_label_add and fixed with OK, bound to a picture with the
 * row's btn_mark, shown by a tap, and edited from the long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanSitesTest {
    /**
     * The opened plan activity; every button and text lookup goes through it.
     */
    private PlanOperationActivity plan;
    /**
     * The plan drawing widget; taps, drags and long-presses are sent to it in view coordinates.
     */
    private PlanOperationView view;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(PlanScreens.DATA);
        plan = PlanScreens.openFromHome();
        view = plan.findViewById(R.id.plan_operation_view);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * Queries the database on each call rather than caching, so a count taken right after an
     * action sees what that action stored.
     */
    private List<Label> sites() {
        return new LabelDb().findLabelsByProjectUid(PlanScreens.MODEL_UID, true);
    }

    /**
     * The tests read this as the picture name of the checked site, which is "" when that site has
     * no picture.
     */
    private String checkedImage() {
        return ((TextView) plan.findViewById(R.id.tv_checked_img)).getText().toString();
    }

    /** btn_label_add places a site in the middle of the plan view; OK fixes it. */
    private Label addSite() throws Exception {
        // Clicking add starts placing a site; idle() lets the posted UI work run before the state
        // is checked.
        plan.findViewById(R.id.btn_label_add).performClick();
        PlanScreens.idle();
        // Placing must show btn_ok; without this check a click on a hidden OK would go unnoticed.
        assertEquals(View.VISIBLE, plan.findViewById(R.id.btn_ok).getVisibility());
        plan.findViewById(R.id.btn_ok).performClick();
        PlanScreens.idle();
        List<Label> sites = sites();
        // The last row of the stored labels is taken as the site that was just fixed.
        return sites.get(sites.size() - 1);
    }

    @Test
    public void markBindsAPictureToANewSiteAndTappingTheSiteShowsIt() throws Exception {
        // Registers a 200 by 100 blue gallery picture, and the import then brings in exactly one
        // picture.
        PlanScreens.galleryPhoto("hall.jpg", Color.BLUE, 200, 100);
        PlanScreens.importFromGallery(plan, R.id.btn_import_pictures, 1);
        RecyclerView list = plan.findViewById(R.id.recyclerView);
        // The first row's mark starts placing a site for that picture, and OK fixes it.
        list.getChildAt(0).findViewById(R.id.btn_mark).performClick();
        PlanScreens.idle();
        plan.findViewById(R.id.btn_ok).performClick();
        PlanScreens.idle();

        Label marked = sites().get(0);
        // The imported picture is stored as 1.JPG, not under its gallery name hall.jpg.
        assertEquals("1.JPG", marked.getImageName());
        assertEquals("1.JPG", checkedImage());
        // The binding is kept in both tables: the site holds the picture name and the picture row
        // holds the site id.
        assertEquals((long) marked.getId(), new ThetaDao().getThetaByProjectUidAndName(PlanScreens.MODEL_UID, "1.JPG").getLocationId());
        // A bound row hides its mark button, so the same picture cannot be marked again from it.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_mark).getVisibility());

        // the plan is dragged aside, so the next site lands elsewhere; fixing it checks it
        PlanScreens.touch(view, 30, 30, 100, 0, 50);
        // With the plan dragged 100 to the right, the view's middle no longer covers the first
        // site, so a separate second site is stored.
        addSite();
        assertEquals(2, sites().size());
        // The newly fixed site becomes the checked one and has no picture.
        assertEquals("", checkedImage());

        // The drag moved the plan 100 right, so the first site is now 100 further right on the
        // view; the 5 above its point matches the offset every site tap here uses.
        PlanScreens.touch(view, marked.getCoordX() + 100, marked.getCoordY() - 5, 0, 0, 150);
        assertEquals("1.JPG", checkedImage());
        Screens.screenshot(plan, "target/plan-sites.png");

    }

    /** A second tap on mark, before the list has redrawn the bound row, is refused and binds nothing to the next site. */
    @Test
    public void aRefusedMarkLeavesThePictureOnItsSite() throws Exception {
        PlanScreens.galleryPhoto("hall.jpg", Color.BLUE, 200, 100);
        PlanScreens.importFromGallery(plan, R.id.btn_import_pictures, 1);
        // The button is held before binding so the second click reaches this same view even if the
        // list later redraws the row.
        View mark = ((RecyclerView) plan.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.btn_mark);
        mark.performClick();
        PlanScreens.idle();
        plan.findViewById(R.id.btn_ok).performClick();
        // Clicked straight after OK with no idle, so the row still shows its mark button when the
        // click lands.
        mark.performClick();
        PlanScreens.idle();
        assertEquals("该图片已绑定站点，请删除对应站点后再操作", Screens.snackbar(plan));
        long first = sites().get(0).getId();

        PlanScreens.touch(view, 30, 30, 100, 0, 50);
        addSite();
        // The new site did not take the picture: its row still points at the first site's id.
        assertEquals(first, (long) new ThetaDao().getThetaByProjectUidAndName(PlanScreens.MODEL_UID, "1.JPG").getLocationId());
    }

    @Test
    public void longPressMenuDescribesMovesAndDeletesASite() throws Exception {
        Label site = addSite();
        // The site is pressed 5 above its stored point; placedY keeps the original height for the
        // move check.
        float x = site.getCoordX();
        float y = site.getCoordY() - 5;
        float placedY = site.getCoordY();

        // siteMenu long-presses at the point and picks the item; the empty action means nothing
        // else happens while the press is held.
        PlanScreens.siteMenu(view, x, y, R.id.label_description, () -> { });
        // The dialog takes the description text; null at the later calls confirms without typing.
        PlanScreens.confirmDialog("配电室");
        assertEquals("配电室", new LabelDb().findLabelById(site.getId()).getDescription());

        PlanScreens.siteMenu(view, x, y, R.id.label_move, () -> { });
        PlanScreens.confirmDialog(null);
        // A drag of 0 across and 60 down from the site moves it; OK then fixes the new place.
        PlanScreens.touch(view, x, y, 0, 60, 50);
        plan.findViewById(R.id.btn_ok).performClick();
        PlanScreens.idle();
        Label moved = new LabelDb().findLabelById(site.getId());
        // The stored height is checked within 1 pixel, since the coordinates are floats.
        assertEquals(placedY + 60, moved.getCoordY(), 1);

        PlanScreens.siteMenu(view, moved.getCoordX(), moved.getCoordY() - 5, R.id.label_delete, () -> { });
        PlanScreens.confirmDialog(null);
        assertEquals(0, sites().size());
    }

    /** One finger holds a fixed site while another places a new one: the menu's delete is refused. */
    @Test
    public void deleteIsRefusedWhileASiteIsNotFixed() throws Exception {
        Label site = addSite();
        // The action clicks add while the long-press is held, so an unfixed site exists when
        // delete is chosen.
        PlanScreens.siteMenu(view, site.getCoordX(), site.getCoordY() - 5, R.id.label_delete,
                () -> plan.findViewById(R.id.btn_label_add).performClick());
        PlanScreens.confirmDialog(null);

        assertEquals("删除失败，请先固定站点", Screens.snackbar(plan));
        // The refused delete leaves the one fixed site stored.
        assertEquals(1, sites().size());
    }
}
