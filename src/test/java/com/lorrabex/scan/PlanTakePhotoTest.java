/*
 * Checks the plan screen's photo button: with a fixed, checked site and a connected camera, the
 * taking screen and its camera service run and the shot is stored against that site, while with no
 * site checked nothing is started. setUp only readies the phone and the backend; each test opens
 * the plan screen itself, because the first one must start the camera before that screen opens.
 * tearDown stops the camera before the backend, and does so in both tests, including the one that
 * never starts it.
 */
package com.lorrabex.scan;

import android.content.Intent;
import android.widget.TextView;

import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.service.GetThetaService;
import com.lorrabex.scan.greendao.LabelDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.Label;
import com.lorrabex.scan.mvp.ui.activity.PlanOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.lorrabex.scan.ThetaConnectTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * btn_take_photo shoots for the checked site on the connected camera (the camera stand-in), and the
 * shot binds to that site; with no site checked it is refused before any call to the camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanTakePhotoTest {
    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(PlanScreens.DATA);
    }

    @After
    public void tearDown() throws Exception {
        ThetaCamera.stop();
        Backend.stop();
    }

    @Test
    public void theShotBindsToTheCheckedSite() throws Exception {
        // The camera runs with its hotspot off while the plan screen opens and the site is placed,
        // and the hotspot is switched on only before btn_theta is pressed.
        ThetaCamera.start(ThetaCamera.MAC);
        ThetaCamera.hotspotOff();
        PlanOperationActivity plan = PlanScreens.openFromHome();
        plan.findViewById(R.id.btn_label_add).performClick();
        PlanScreens.idle();
        plan.findViewById(R.id.btn_ok).performClick();
        PlanScreens.idle();
        // The only site of the model, placed and fixed just above, is also the checked one.
        Label site = new LabelDb().findLabelsByProjectUid(PlanScreens.MODEL_UID, true).get(0);

        ThetaCamera.hotspotOn();
        plan.findViewById(R.id.btn_theta).performClick();
        TextView state = plan.findViewById(R.id.tv_theta_state);
        // Waits up to 15 for the state text to read the connected string, since connecting runs
        // off the main thread.
        await(15, () -> plan.getString(R.string.connected).equals(state.getText().toString()));
        plan.findViewById(R.id.btn_take_photo).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // and its locationId checked; -1 would mean the extra is missing.
        Intent intent = shadowOf(plan).getNextStartedActivity();
        assertEquals((long) site.getId(), intent.getLongExtra("locationId", -1));
        // The taking screen is built by hand from the captured intent.
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        // the system starts the service the taking screen asks for
        Robolectric.buildService(GetThetaService.class, shadowOf(take).getNextStartedService()).create().startCommand(0, 1);
        // The take button is enabled only once the service started above has got the camera ready.
        await(10, () -> take.findViewById(R.id.take_photo_btn).isEnabled());
        take.findViewById(R.id.take_photo_btn).performClick();
        await(10, take::isFinishing);

        TextView checked = plan.findViewById(R.id.tv_checked_img);
        // The plan screen shows the new picture name as checked once the shot has been stored.
        await(10, () -> "1.JPG".equals(checked.getText().toString()));
        assertEquals("1.JPG", new LabelDb().findLabelById(site.getId()).getImageName());
        assertEquals((long) site.getId(), new ThetaDao().getThetaByProjectUidAndName(PlanScreens.MODEL_UID, "1.JPG").getLocationId());
        Screens.screenshot(plan, "target/plan-take-photo.png");
    }

    @Test
    public void takingAPhotoWithNoSiteCheckedIsRefused() throws Exception {
        PlanOperationActivity plan = PlanScreens.openFromHome();
        plan.findViewById(R.id.btn_take_photo).performClick();
        PlanScreens.idle();

        assertEquals("请选择要拍摄的站点", Screens.snackbar(plan));
        // The check runs on the application's shadow, so an activity started from any context
        // would fail it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
