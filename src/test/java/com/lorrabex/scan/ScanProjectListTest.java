/*
 * Drives the scan-project list (MainActivity), reached by logging in and picking the Home menu
 * item. It checks the first page's three projects and the logged-in user, search and the "my" and
 * "public" filters, and refused and permitted deletes by swipe and in check mode. It also checks
 * the services started on opening, and those stopped once the screen is destroyed after logout.
 * Every test gets a freshly prepared phone and the default backend, stopped in tearDown. Helpers
 * read a row's name, pick a popup filter, find a dialog's EditText and swipe a row open to its
 * delete button.
 */
package com.lorrabex.scan;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorrabex.scan.base.Constant;
import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.utils.SpfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorrabex.scan.mvp.ui.activity.LoginActivity;
import com.lorrabex.scan.service.AutoUpPictureService;
import com.lorrabex.scan.service.AutoUploadService;
import com.lorrabex.scan.service.DownLoadCameraService;
import com.lorrabex.scan.service.DownLoadFaroService;
import com.lorrabex.scan.service.DownloadFlsService;
import com.lorrabex.scan.service.StandPostService;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScanProjectListTest {
    /**
     * The Robolectric application, used to read the stored user and the queues of services it saw
     * started and stopped.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
     * only pass positions already shown on screen.
     */
    private static String name(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_project_name)).getText().toString();
    }

    @Test
    public void homeMenuOpensTheCompanysProjectsNewestFirst() throws Exception {
        MainActivity list = Screens.openScanProjects();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Runs posted main-thread work so the rows and header are laid out before the screenshot
        // is drawn and row 0 is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Screens.screenshot(list, "target/project-list.png");

        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("办公楼三层", name(rows, 0));
        assertEquals("张工", ((TextView) list.findViewById(R.id.user_name_text)).getText().toString());
        // The logged-in user is also kept serialized under "USER" through SpfManager; decoding it
        // shows the company whose projects were listed, 3001.
        Constant user = (Constant) SpfManager.deSerialization(SpfManager.getObject(app, "USER"));
        assertEquals(3001L, user.companyId);
    }

    /**
     * Opens the filter popup from tv_all_project and taps the option with this id in the latest
     * popup window; the reload comes later, so callers poll for it.
     */
    private static void pickFilter(MainActivity list, int option) {
        list.findViewById(R.id.tv_all_project).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(option).performClick();
    }

    /**
     * Depth-first search returning the first EditText in the tree, or null; the loop's instanceof
     * test ends it at once for a view that is not a ViewGroup.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void searchAndTheMyAndPublicFilters() throws Exception {
        MainActivity list = Screens.openScanProjects();
        RecyclerView rows = list.findViewById(R.id.recyclerView);

        // The search icon opens a dialog; idling lets it show before getLatestDialog is read.
        list.findViewById(R.id.search_img).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input is found by walking the dialog's decor view rather than by an id.
        findEdit(search.getWindow().getDecorView()).setText("仓库");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Of the three projects, only one matches "仓库", so a single row remains and the query
        // shows in search_text.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("仓库", ((TextView) list.findViewById(R.id.search_text)).getText().toString());
        ShadowLooper.idleMainLooper();
        // With a search active, a second tap on the icon restores all three rows; this count is
        // checked without waiting.
        list.findViewById(R.id.search_img).performClick();
        assertEquals(3, rows.getAdapter().getItemCount());

        ShadowLooper.idleMainLooper();
        pickFilter(list, R.id.tv_option_my);
        // Filters reload asynchronously, so the count is polled: 2 projects for "my", then 1 for
        // "public", which must be 一号厂房.
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("我的工程", ((TextView) list.findViewById(R.id.tv_all_project)).getText().toString());
        ShadowLooper.idleMainLooper();
        pickFilter(list, R.id.tv_option_public);
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("一号厂房", name(rows, 0));
    }

    @Test
    public void swipeDeletesOneAndCheckModeDeletesSeveralOfTheUsersOwnProjects() throws Exception {
        MainActivity list = Screens.openScanProjects();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        ShadowLooper.idleMainLooper();

        // 二号仓库 (row 1) is 李工's
        swipeDelete(rows, 1);
        // Another user's project cannot be deleted; a snackbar says so and the row stays, and its
        // text is polled because it may appear later.
        Backend.waitFor(() -> "只有创建者可以删除工程".equals(Screens.snackbar(list)));
        // Row 0 belongs to the user, so it is removed and 二号仓库 moves up from position 1 to 0,
        // leaving 2 rows.
        swipeDelete(rows, 0);
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("二号仓库", name(rows, 0));

        // a long press enters check mode with that row checked; tapping it again unchecks it
        Screens.projectRow(rows, 0).performLongClick();
        ShadowLooper.idleMainLooper();
        Screens.projectRow(rows, 0).performClick();
        ShadowLooper.idleMainLooper();
        // In check mode with no row checked, the fab shows a snackbar asking for projects to
        // choose instead of deleting.
        list.findViewById(R.id.add_fab).performClick();
        Backend.waitFor(() -> "请选择要删除的工程".equals(Screens.snackbar(list)));

        // Only row 1, the user's own project, is checked, so the confirmed delete leaves 二号仓库 as
        // the single row.
        Screens.projectRow(rows, 1).performClick();
        ShadowLooper.idleMainLooper();
        list.findViewById(R.id.add_fab).performClick();
        // The fab now asks for confirmation in an AlertDialog, and nothing is deleted until its
        // positive button is tapped.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Backend.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("二号仓库", name(rows, 0));
    }

    /** Swipes the row open to its delete button and taps it. */
    private static void swipeDelete(RecyclerView rows, int position) {
        // Each row's itemView is the swipe layout, so the cast fails if the list's rows change
        // type.
        com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout row =
                (com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout) rows.findViewHolderForAdapterPosition(position).itemView;
        // Opens the right menu with a duration of 0, and computeScroll advances the scroll now
        // rather than on a later frame, so the menu is open before its button is tapped.
        row.smoothOpenRightMenu(0);
        row.computeScroll();
        // The first child of the right menu is the delete button tapped below.
        ViewGroup menu = row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        menu.getChildAt(0).performClick();
        // Lets the work the delete tap posted to the main thread run before callers start polling.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theListRunsItsServicesAndLogoutReturnsToLogin() throws Exception {
        MainActivity list = Screens.openScanProjects();
        List<String> started = new ArrayList<>();
        // Each getNextStartedService call removes one intent from the queue, so the loop collects
        // every started service until null.
        for (android.content.Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        // containsAll ignores order and any other services started on opening.
        assertTrue(started.containsAll(Arrays.asList(DownloadFlsService.class.getName(), StandPostService.class.getName(),
                AutoUploadService.class.getName(), DownLoadFaroService.class.getName(), AutoUpPictureService.class.getName())));

        list.findViewById(R.id.logout_img).performClick();
        // Logout starts LoginActivity and finishes the list, but finishing alone does not run
        // onDestroy here.
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
        // what Android does when the finished screen goes away
        java.lang.reflect.Method onDestroy = MainActivity.class.getDeclaredMethod("onDestroy");
        onDestroy.setAccessible(true);
        // onDestroy is where the list stops its services, so without this call the stopped queue
        // below would not hold them.
        onDestroy.invoke(list);
        List<String> stopped = new ArrayList<>();
        // Six services are expected stopped, including DownLoadCameraService, which the start
        // check above does not require.
        for (android.content.Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.containsAll(Arrays.asList(DownloadFlsService.class.getName(), StandPostService.class.getName(),
                AutoUploadService.class.getName(), DownLoadFaroService.class.getName(), AutoUpPictureService.class.getName(),
                DownLoadCameraService.class.getName())));
    }
}
