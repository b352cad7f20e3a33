/*
 * Stores a factory project with pictures already in cloud storage, opens it from Home and taps
 * btn_upload. The tests then check the lists written next to the pictures, along with the
 * project's activated flag in the local database. A simplified project uploads and activates at
 * once. With storage halted the upload fails and the project stays inactive. A master project
 * first needs a head picture, then a paid order for its new stations, and uploads again without
 * paying once they are paid. An order nobody pays keeps its dialog waiting while the app keeps
 * polling.
 */
package com.lorrabex.scan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalnevo.bean.ImageRow;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * btn_upload on the factory screen: the checks, the payment of new stations of a master project,
 * then the project's lists uploaded to cloud storage and the project activated. Payments are made
 * only by the tests' data: station_payment.json is the payer who scanned the order's code and paid
 * 2 stations at 0.53 yuan (106 fen) for model 5002; paid_lease.json pays the lease that opens
 * master projects on Home.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadAndActivateTest {
    /**
     * Origin folder of a project in storage; for uid 5001 it gives "models/5001/panoramaOrigin/".
     */
    private static final String ORIGIN = "models/%d/panoramaOrigin/";

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
    }

    @After
    public void tearDown() throws Exception {
        Oss.stop();
        Backend.stop();
    }

    /**
     * Stores the picture locally as uploaded, saves its scene name, which may be null, and puts a
     * JPEG under the project's origin key.
     */
    private static ImageRow uploadedPicture(FactoryProject project, String name, String scene) throws Exception {
        ImageRow row = ProjectPicturesTest.storePicture(project, name, true);
        row.setSceneName(scene);
        new ThetaDao().updateTheta(row);
        Oss.put(String.format(ORIGIN, project.getUid()) + name, Pictures.jpeg(name));
        return row;
    }

    /** Logs in, fetches the device owner, starts the lease if master projects need it, and opens the project. */
    private static FactoryOperationActivity open(FactoryProject project, boolean lease) throws Exception {
        HomeActivity home = Screens.loginToHome();
        Screens.setDeviceOwner(home, ProjectPicturesTest.OWNER);
        // Only master projects need the lease, which the paid_lease.json data pays.
        if (lease) {
            UploadScreens.startLease(home);
        }
        FactoryOperationActivity screen = (FactoryOperationActivity) Screens.openProject(home, project);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits until the project's pictures are laid out in the list, so clicks on its rows find
        // a child.
        Backend.waitFor(() -> list.getChildCount() > 0);
        return screen;
    }

    private static void uploadAndConfirm(FactoryOperationActivity screen) {
        // Lets one frame pass first, since ButterKnife takes one click a frame.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.btn_upload).performClick();
        UploadScreens.confirm();
    }

    /**
     * Reads a stored list back as UTF-8 text so it can be compared whole.
     */
    private static String object(long uid, String name) throws Exception {
        return new String(Files.readAllBytes(Oss.object(String.format(ORIGIN, uid) + name).toPath()), StandardCharsets.UTF_8);
    }

    /** The payment dialog in front: types the unit price and orders. */
    private static MaterialDialog order(String unitPrice) {
        MaterialDialog payment = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Tapping the unit price opens a second dialog with a text field; its positive button sets
        // the price on the payment dialog.
        payment.findViewById(R.id.tv_unit_price).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(unitPrice);
        input.getActionButton(DialogAction.POSITIVE).performClick();
        payment.findViewById(R.id.btn_order_confirm).performClick();
        return payment;
    }

    @Test
    public void simplifiedProjectUploadsItsListsAndActivates() throws Exception {
        Backend.start("src/test/resources/data/factory_projects.json");
        Oss.start();
        FactoryProject project = Screens.storeFactoryProject(5001, "一号车间", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        uploadedPicture(project, "1.JPG", "车间入口");
        FactoryOperationActivity screen = open(project, false);

        uploadAndConfirm(screen);

        BackgroundUploadTest.waitForMessage(screen, R.string.project_upload_and_activate_success);
        // A simplified project gets an empty regular.config and label.txt; poi.txt has one line
        // per picture, here "1.JPG,车间入口,0".
        assertEquals("", object(5001, "regular.config"));
        assertEquals("1.JPG,车间入口,0\n", object(5001, "poi.txt"));
        assertEquals("", object(5001, "label.txt"));
        assertTrue(new FactoryProjectDb().findProjectByUid(5001L).getIsActivatedSolver());
    }

    @Test
    public void showsUploadFailWhenCloudStorageCannotBeReached() throws Exception {
        Backend.start("src/test/resources/data/factory_projects.json");
        Oss.start();
        FactoryProject project = Screens.storeFactoryProject(5001, "一号车间", ProjectType.PROJECT_TYPE_SIMPLIFIED);
        // No scene is given; this test only looks at the failure message.
        uploadedPicture(project, "1.JPG", null);
        FactoryOperationActivity screen = open(project, false);
        // Storage is halted only after the project is open, so the upload is the first step that
        // fails.
        Oss.halt();

        uploadAndConfirm(screen);

        BackgroundUploadTest.waitForMessage(screen, R.string.upload_fail);
        assertFalse(new FactoryProjectDb().findProjectByUid(5001L).getIsActivatedSolver());
    }

    @Test
    public void masterProjectPaysForItsNewStationsThenActivates() throws Exception {
        // station_payment.json supplies the payer for model 5002's order.
        Backend.start("src/test/resources/data/factory_projects.json", "src/test/resources/data/paid_lease.json",
                "src/test/resources/data/station_payment.json");
        Oss.start();
        FactoryProject project = Screens.storeFactoryProject(5002, "总装车间", ProjectType.PROJECT_TYPE_MASTER);
        uploadedPicture(project, "1.JPG", null);
        uploadedPicture(project, "2.JPG", null);
        FactoryOperationActivity screen = open(project, true);

        screen.findViewById(R.id.btn_upload).performClick();
        // No head picture is set yet, so the first tap stops at this message.
        BackgroundUploadTest.waitForMessage(screen, R.string.head_img_not_set);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A long press on the first picture's image, confirmed, is the step that precedes the
        // second upload attempt.
        list.getChildAt(0).findViewById(R.id.imageView).performLongClick();
        UploadScreens.confirm();
        uploadAndConfirm(screen);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog payment = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Two pictures give two new stations to pay.
        assertEquals("2", ((TextView) payment.findViewById(R.id.tv_station_count)).getText().toString());

        order("0.53");

        // The total is 2 stations × 0.53 = 1.06.
        assertEquals("1.06", ((TextView) payment.findViewById(R.id.tv_total_prices)).getText().toString());
        BackgroundUploadTest.waitForMessage(screen, R.string.project_upload_and_activate_success);
        assertNotNull(((ImageView) payment.findViewById(R.id.iv_qr_code)).getDrawable());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.ll_pay_success).getVisibility());
        assertFalse(payment.isShowing());
        // The master project's marklist.txt holds the line for 1.JPG.
        assertEquals("1.JPG\n", object(5002, "marklist.txt"));
        assertTrue(new FactoryProjectDb().findProjectByUid(5002L).getIsActivatedSolver());

        // the stations are paid now: a second upload needs no payment and uploads at once
        Files.delete(Oss.object(String.format(ORIGIN, 5002) + "marklist.txt").toPath());
        uploadAndConfirm(screen);
        Backend.waitFor(() -> Oss.object(String.format(ORIGIN, 5002) + "marklist.txt").exists());
    }

    @Test
    public void unpaidOrderNeverCompletes() throws Exception {
        // Without station_payment.json no one pays the order.
        Backend.start("src/test/resources/data/factory_projects.json", "src/test/resources/data/paid_lease.json");
        Oss.start();
        FactoryProject project = Screens.storeFactoryProject(5002, "总装车间", ProjectType.PROJECT_TYPE_MASTER);
        // The head picture is set before upload so that the head check passes.
        project.setHeadImgName("1.JPG");
        new FactoryProjectDb().saveProject(project);
        uploadedPicture(project, "1.JPG", null);
        FactoryOperationActivity screen = open(project, true);
        uploadAndConfirm(screen);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        MaterialDialog payment = order("1");

        // Each round moves the phone's clock 3 s and counts the order-polling requests in the
        // backend log, waiting for at least three.
        Backend.waitFor(() -> {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return Files.readAllLines(Paths.get("target/backend.log")).stream().filter(l -> l.contains("/wxOrder/polling")).count() >= 3;
        });
        ShadowLooper.idleMainLooper();
        // After three polls the dialog still waits for payment, nothing is uploaded and the
        // project stays inactive.
        assertTrue(payment.isShowing());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.ll_wait_for_pay).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.ll_pay_success).getVisibility());
        assertFalse(Oss.object(String.format(ORIGIN, 5002) + "marklist.txt").exists());
        assertFalse(new FactoryProjectDb().findProjectByUid(5002L).getIsActivatedSolver());
        Screens.screenshot(screen, "target/payment-unpaid.png");
    }
}
