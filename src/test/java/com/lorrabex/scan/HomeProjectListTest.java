/*
 * Checks Home's project list against projects stored on the phone and the seeded server data.
 * store writes a minimal project row the way creating or downloading leaves one, and homeList
 * waits until that many rows are laid out, so names reads every row in screen order. The tests
 * cover the list's order and refresh, opening a row only once a device owner is set, deleting with
 * a long press, and the panorama and share buttons. The last two use the panorama URL Home fills
 * in from the server.
 */
package com.lorrabex.scan;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.CompositionOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.FactorySkyOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.WebViewActivity;
import com.lorrabex.scan.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Home's project list: what it shows, and opening, deleting, viewing and sharing a project. */
@RunWith(RobolectricTestRunner.class)
public class HomeProjectListTest {
    /**
     * Taken in setUp, used to read string resources and the activities that row taps start.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.setUpPhone();
        // The seeded server data supplies the panorama URL for 5001 that several tests assert.
        Backend.start("src/test/resources/home/projects.json");
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /** A project kept on this phone, as creating or downloading it leaves it. */
    static void store(long uid, String name, ProjectType type) {
        // Only uid, name and type are set; the panorama URL for 5001 is expected to be filled in
        // later from the server.
        FactoryProject project = new FactoryProject();
        project.setUid(uid);
        project.setProjectName(name);
        project.setProjectType(type.ordinal());
        new FactoryProjectDb().saveProject(project);
    }

    /** Logs in and waits until Home lists the given number of projects. */
    private static RecyclerView homeList(HomeActivity home, int rows) throws Exception {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // All three counts must match: the adapter can exist before the new data arrives, and rows
        // are laid out after the item count changes. names reads laid-out children, so it needs
        // them all.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each laid-out row's project name, top to bottom.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.project_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listShowsTheServerProjectsKeptHereNewestFirstAndRefreshReloadsIt() throws Exception {
        store(5001, "一号车间", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        store(5002, "二号车间", ProjectType.PROJECT_TYPE_PLAN);
        HomeActivity home = Screens.loginToHome();
        RecyclerView list = homeList(home, 2);

        // Of the two stored projects, 5002 is listed above 5001.
        assertEquals(List.of("二号车间", "一号车间"), names(list));
        assertEquals("http://127.0.0.1/panorama/5001", new FactoryProjectDb().findProjectByUid(5001).getPanoramaUrl());

        // 5004 is stored after the first load, so it shows up only once the refresh button reloads
        // the list.
        store(5004, "屋顶", ProjectType.PROJECT_TYPE_SKY);
        home.findViewById(R.id.btn_refresh_project).performClick();
        homeList(home, 3);
        assertEquals(List.of("屋顶", "二号车间", "一号车间"), names(list));
    }

    @Test
    public void aRowOpensTheScreenOfItsTypeOnceADeviceOwnerIsStored() throws Exception {
        store(5001, "一号车间", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        store(5002, "二号车间", ProjectType.PROJECT_TYPE_PLAN);
        store(5004, "屋顶", ProjectType.PROJECT_TYPE_SKY);
        store(5005, "合成", ProjectType.PROJECT_TYPE_COMPOSITION);
        // DeviceUtils is a singleton that outlives a test's application
        DeviceUtils.getInstance().clearCachedDevice();
        HomeActivity home = Screens.loginToHome();
        RecyclerView list = homeList(home, 4);

        list.getChildAt(0).performClick();
        // Without a device owner the tap only shows a snackbar and starts nothing.
        Screens.waitForSnackbar(home, app.getString(R.string.none_device_info));
        assertNull(shadowOf(app).getNextStartedActivity());

        DeviceUtils.getInstance().setDeviceOwnerPN("13900000003");
        // The classes are in row order; rows run opposite to storing order, so composition comes
        // first and simplified last.
        Class<?>[] screens = {CompositionOperationActivity.class, FactorySkyOperationActivity.class,
                PlanOperationActivity.class, FactoryOperationActivity.class};
        for (int i = 0; i < 4; i++) {
            list.getChildAt(i).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The projectId extra runs 4, 3, 2, 1 down the rows, the reverse of the order the four
            // projects were stored in.
            assertEquals(4 - i, started.getLongExtra("projectId", 0));
        }
    }

    @Test
    public void longPressAndOkDeleteTheProjectFromTheListAndThePhone() throws Exception {
        store(5001, "一号车间", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        store(5002, "二号车间", ProjectType.PROJECT_TYPE_PLAN);
        HomeActivity home = Screens.loginToHome();
        RecyclerView list = homeList(home, 2);

        // Row 0 is 二号车间 (5002), the newer project; OK deletes it from the list and from the
        // database.
        list.getChildAt(0).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        homeList(home, 1);

        assertEquals(List.of("一号车间"), names(list));
        assertNull(new FactoryProjectDb().findProjectByUid(5002));
    }

    @Test
    public void panoramaButtonOpensTheWebViewWithItsUrlOrSaysThereIsNone() throws Exception {
        store(5001, "一号车间", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        store(5004, "屋顶", ProjectType.PROJECT_TYPE_SKY);
        HomeActivity home = Screens.loginToHome();
        RecyclerView list = homeList(home, 2);

        // Row 0 is 屋顶 (5004), which has no panorama URL, so the button only shows a snackbar.
        list.getChildAt(0).findViewById(R.id.btn_panorama_view).performClick();
        Screens.waitForSnackbar(home, app.getString(R.string.none_panorama_link));

        list.getChildAt(1).findViewById(R.id.btn_panorama_view).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // The app's web view wraps a platform WebView as its first child; that child's shadow
        // records the URL that was loaded.
        WebView page = (WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.web_view_panorama)).getChildAt(0);
        assertEquals("http://127.0.0.1/panorama/5001", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void shareShowsTheQrCodeOfThePanoramaUrl() throws Exception {
        store(5001, "一号车间", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        HomeActivity home = Screens.loginToHome();
        RecyclerView list = homeList(home, 1);

        list.getChildAt(0).findViewById(R.id.btn_panorama_shared_code).performClick();
        ImageView code = ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr_code);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The QR bitmap's pixels are copied out and decoded with ZXing; the decoded text must be
        // 5001's panorama URL.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("http://127.0.0.1/panorama/5001", new QRCodeReader().decode(image).getText());
    }
}
