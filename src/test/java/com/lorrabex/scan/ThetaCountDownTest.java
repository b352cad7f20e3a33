package com.lorrabex.scan;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.lorrabex.scan.ThetaConnectTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The self-timer: with a delay set, the shutter shows the count-down page; its stop button cancels
 * the shot on the camera and gives the shutter back.
 */
@RunWith(RobolectricTestRunner.class)
public class ThetaCountDownTest {

    @After
    public void tearDown() throws Exception {
        ThetaScreens.stopFetcher();
        ThetaCamera.stop();
        Backend.stop();
    }

    @Test
    public void stopDuringTheCountDownCancelsTheShot() throws Exception {
        FactoryOperationActivity screen = ThetaScreens.openProject(ThetaCamera.MAC, ProjectType.PROJECT_TYPE_SIMPLIFIED);
        TakePhotoActivity take = ThetaScreens.openTakePhoto(screen);

        take.findViewById(R.id.ll_self_timer).performClick();
        AlertDialog timers = (AlertDialog) ShadowDialog.getLatestDialog();
        timers.getListView().performItemClick(null, 2, 2);
        assertEquals("5", ((TextView) take.findViewById(R.id.tv_self_timer)).getText().toString());
        // ButterKnife takes one click a frame: the next tap comes a frame later, as a user's would,
        // and after the camera has the self-timer
        ShadowLooper.idleMainLooper();
        await(5, () -> ThetaCamera.post("osc/commands/execute",
                "{\"name\":\"camera.getOptions\",\"parameters\":{\"optionNames\":[\"exposureDelay\"]}}").contains("\"exposureDelay\": 5"));

        take.findViewById(R.id.take_photo_btn).performClick();
        View page = take.findViewById(R.id.count_down_page);
        await(5, () -> page.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        Screens.screenshot(take, "target/theta-count-down.png");

        take.findViewById(R.id.btn_stop_count).performClick();
        await(5, () -> take.findViewById(R.id.take_photo_btn).isEnabled());
        assertEquals(View.GONE, page.getVisibility());
        // the camera cancelled the shot: it never comes
        assertTrue(ThetaCamera.post("osc/commands/status", "{\"id\":\"1\"}").contains("canceledShooting"));
        assertFalse(take.isFinishing());
    }
}
