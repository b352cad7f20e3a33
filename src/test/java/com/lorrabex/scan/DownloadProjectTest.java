package com.lorrabex.scan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnevo.bean.ImageRow;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.event.FactoryAutoUploadEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.LabelDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.mvp.ui.activity.ProjectDownloadActivity;
import com.lorrabex.scan.service.FactoryAutoUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Pulling a project from the cloud with Home's download button: the server's list, then the profile in cloud storage. */
@RunWith(RobolectricTestRunner.class)
public class DownloadProjectTest {
    /**
     * Uid of the project makeAndUpload creates. It is also the folder inside ORIGIN, and every
     * assertion looks up the project, its pictures and its sites by it.
     */
    private static final long UID = 5101;
    /** The project's storage folder; the server lists it without its final "/". */
    private static final String ORIGIN = "models/5101/panoramaOrigin/";

    /**
     * Robolectric records the activity the login starts but does not launch it, so the intent is
     * kept here and each test builds HomeActivity from it.
     */
    private Intent homeIntent;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        // The download screen's rows come from this seed, which is served to every test in the
        // class.
        Backend.start("src/test/resources/data/download_projects.json");
        Oss.start();
        Screens.typeAndLogin(Screens.startApp(), Screens.USER, Screens.PASSWORD);
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it
        // once the login has started Home.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        homeIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @After
    public void tearDown() throws Exception {
        // Storage is stopped before the backend, the reverse of the order setUp started them in.
        Oss.stop();
        Backend.stop();
    }

    /**
     * A plan project made on this phone (the plan, a picture, a site on the plan at that picture),
     * its pictures in cloud storage and its profile uploaded by the app's upload service.
     */
    private FactoryProject makeAndUpload() throws Exception {
        FactoryProject project = Screens.storeFactoryProject(UID, "三号仓库", ProjectType.PROJECT_TYPE_PLAN);
        // The flag is set after storeFactoryProject and saved again; the upload service works on
        // it and clears it, and makeAndUpload waits for that.
        project.setIsProfileNeedUpdate(true);
        new FactoryProjectDb().saveProject(project);
        // Each picture is stored on the phone and the same bytes are put under ORIGIN. The first
        // test later compares the downloaded plan.JPG with Pictures.jpeg("plan.JPG").
        for (String name : new String[]{"plan.JPG", "R0010001.JPG"}) {
            ProjectPicturesTest.storePicture(project, name, true);
            Oss.put(ORIGIN + name, Pictures.jpeg(name));
        }
        // A site on the plan at (0.25, 0.5) tied to R0010001.JPG; after a pull it must come back
        // with the same description and x, and be linked from that picture.
        Label site = new Label();
        site.setProjectUid(UID);
        site.setImageName("R0010001.JPG");
        site.setDescription("配电室");
        site.setCoordX(0.25f);
        site.setCoordY(0.5f);
        new LabelDb().saveLabel(site);

        // The service is only created; posting FactoryAutoUploadEvent on the default EventBus is
        // what sets the upload going here.
        ServiceController<FactoryAutoUploadService> service = Robolectric.buildService(FactoryAutoUploadService.class).create();
        EventBus.getDefault().post(new FactoryAutoUploadEvent(6000));
        // Both waits are needed: the profile object shows up in storage before the database flag
        // is cleared, and destroying the service before the flag clears could stop the upload
        // midway.
        Backend.waitFor(() -> Oss.object(ORIGIN + "profile_v2.txt").exists());
        Backend.waitFor(() -> !new FactoryProjectDb().findProjectByUid(UID).getIsProfileNeedUpdate());
        service.destroy();
        return project;
    }

    /** Home's download button opens the download screen, which lists the user's projects on the server. */
    private static ProjectDownloadActivity openDownload(HomeActivity home) throws Exception {
        // Home starts the download screen for a result, so the intent is read from the
        // started-for-result record and the screen is built by hand.
        home.findViewById(R.id.btn_download_project).performClick();
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        ProjectDownloadActivity download = Robolectric.buildActivity(ProjectDownloadActivity.class, next).setup().get();
        RecyclerView list = download.findViewById(R.id.recyclerview);
        // The list loads from the backend asynchronously, so the caller gets the screen only once
        // at least one row is laid out.
        Backend.waitFor(() -> list.getChildCount() > 0);
        return download;
    }

    /** Taps the pull button of the project's row and confirms. */
    private static void pull(ProjectDownloadActivity download, String name) {
        RecyclerView list = download.findViewById(R.id.recyclerview);
        // Only rows laid out as children are searched; a project scrolled out of view would not be
        // tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_project_name)).getText().toString())) {
                row.findViewById(R.id.iv_pull).performClick();
            }
        }
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void projectUploadedAndDeletedOnHomeIsPulledBackWhole() throws Exception {
        makeAndUpload();
        // deleted on the phone with Home's long press and OK
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        RecyclerView homeList = home.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> homeList.getChildCount() == 1);
        // Row 0 is the only project, the one just uploaded; the long press brings up the delete
        // confirmation.
        homeList.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter's item count is checked rather than the child count, which can lag behind
        // until the next layout.
        Backend.waitFor(() -> homeList.getAdapter().getItemCount() == 0);

        ProjectDownloadActivity download = openDownload(home);
        pull(download, "三号仓库");
        Backend.waitFor(() -> "同步完成".equals(Screens.snackbar(download)));
        assertEquals(ProjectDownloadActivity.PROJECT_DOWNLOAD_RESULT_CODE, shadowOf(download).getResultCode());
        // Robolectric does not hand a finished activity's result back on its own; receiveResult
        // gives Home the result code, and Home reloads its list to one row.
        shadowOf(home).receiveResult(new Intent(home, ProjectDownloadActivity.class), shadowOf(download).getResultCode(), null);
        Backend.waitFor(() -> homeList.getAdapter().getItemCount() == 1);

        FactoryProject project = new FactoryProjectDb().findProjectByUid(UID);
        assertEquals("三号仓库", project.getProjectName());
        assertEquals(ProjectType.PROJECT_TYPE_PLAN.ordinal(), project.getProjectType());
        // The origin URL comes back with its final "/", even though the server lists the folder
        // without it.
        assertEquals(ORIGIN, project.getPanoramaOriginOssUrl());
        ThetaDao thetas = new ThetaDao();
        ImageRow picture = thetas.getThetaByProjectUidAndName(UID, "R0010001.JPG");
        // Pulled pictures carry their storage key (ORIGIN plus the file name) as the download
        // name, from which the file can be fetched later.
        assertEquals(ORIGIN + "R0010001.JPG", picture.getDownloadName());
        List<Label> sites = new LabelDb().findLabelsByProjectUid(UID);
        assertEquals(1, sites.size());
        assertEquals("配电室", sites.get(0).getDescription());
        assertEquals(0.25f, sites.get(0).getCoordX(), 0);
        // The restored site gets a new database id after the delete, and the picture's locationId
        // must point to that new id, not to the old one.
        assertEquals((long) sites.get(0).getId(), picture.getLocationId());
        // The plan file is downloaded after the sync message appears, so its path is waited for
        // rather than read at once.
        Backend.waitFor(() -> thetas.getPlanByProjectUid(UID).getFilePath() != null);
        File plan = new File(thetas.getPlanByProjectUid(UID).getFilePath());
        // For example, uid 5101 puts the plan at PROJECT_PATH + "5101/thetas/plan.JPG", and its
        // bytes must equal the ones put in storage.
        assertEquals(GetFileImg.PROJECT_PATH + UID + "/thetas/plan.JPG", plan.getPath());
        assertArrayEquals(Pictures.jpeg("plan.JPG"), Files.readAllBytes(plan.toPath()));
    }

    @Test
    public void missingProfileShowsItsMessageAndLeavesNoDialogUp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        ProjectDownloadActivity download = openDownload(home);
        pull(download, "四号仓库");

        Backend.waitFor(() -> "profile文件不存在".equals(Screens.snackbar(download)));
        // The latest dialog is the progress dialog the pull opened, which must be dismissed once
        // the profile turns out to be missing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        // Without the download result code Home has no reason to reload, and no project row is
        // written for uid 5102.
        assertNotEquals(ProjectDownloadActivity.PROJECT_DOWNLOAD_RESULT_CODE, shadowOf(download).getResultCode());
        assertNull(new FactoryProjectDb().findProjectByUid(5102));
    }

    @Test
    public void pullOverTheLocalCopyUpdatesListedPicturesAndDropsTheOthersWithTheirFiles() throws Exception {
        FactoryProject project = makeAndUpload();
        ImageRow listed = new ThetaDao().getThetaByProjectUidAndName(UID, "R0010001.JPG");
        // A local note on a picture the profile lists; a pull is expected to overwrite it from the
        // profile, leaving it null.
        listed.setNote("本机备注");
        new ThetaDao().updateTheta(listed);
        // A picture with a file on the phone that the profile does not list; the pull must remove
        // both its row and its file.
        ImageRow unlisted = ProjectPicturesTest.storePicture(project, "R0010009.JPG", true);
        // An extra site with no picture; after the pull only the profile's one site may remain.
        Label localSite = new Label();
        localSite.setProjectUid(UID);
        new LabelDb().saveLabel(localSite);

        ProjectDownloadActivity download = openDownload(Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get());
        pull(download, "三号仓库");
        Backend.waitFor(() -> "同步完成".equals(Screens.snackbar(download)));

        assertNull(new ThetaDao().getThetaById(unlisted.getId()));
        assertFalse(new File(unlisted.getFilePath()).exists());
        assertNull(new ThetaDao().getThetaById(listed.getId()).getNote());
        // Two pictures remain: the two that makeAndUpload stored and uploaded, with R0010009.JPG
        // dropped.
        assertEquals(2, new ThetaDao().getThetasByProjectUid(UID).size());
        assertEquals(1, new LabelDb().findLabelsByProjectUid(UID).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listIsPagedAndWithoutNetworkTheRetryRowLoadsIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the screen has been opened
        // offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        // The network is removed before the click, so the download screen's first load already
        // finds no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.findViewById(R.id.btn_download_project).performClick();
        ProjectDownloadActivity download = Robolectric.buildActivity(ProjectDownloadActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // Offline, the screen shows the timeout snackbar at once and shows the retry row instead
        // of a list.
        assertEquals("网络连接超时", Screens.snackbar(download));
        View retry = download.findViewById(R.id.ll_wifi);
        assertEquals(View.VISIBLE, retry.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Tapping the retry text with the network back loads the first page of 16 projects and
        // hides the retry row.
        download.findViewById(R.id.tv_wifi).performClick();
        RecyclerView list = download.findViewById(R.id.recyclerview);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 16);
        assertEquals(View.GONE, retry.getVisibility());

        // the user's 17th project (the other user's is not listed) comes on pulling up at the end
        list.scrollToPosition(15);
        ShadowLooper.idleMainLooper();
        View refresh = download.findViewById(R.id.refreshLayout);
        // The drag starts 10 px above the bottom edge at mid-width and moves up 100 px, then 600
        // px, 10 ms apart, before lifting; this is a pull-up at the end of the list, which loads
        // the next page.
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() - 10;
        long down = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, y - 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y - 600, 0));
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 17);
        list.scrollToPosition(16);
        ShadowLooper.idleMainLooper();
        // The test runs in native graphics mode, which gives the views real pixels for this
        // screenshot of the loaded list.
        Screens.screenshot(download, "target/project-download-list.png");
    }
}
