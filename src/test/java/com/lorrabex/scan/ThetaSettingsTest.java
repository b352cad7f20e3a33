/*
 * Opens the taking screen on a connected camera and waits for the live preview's play thread, then
 * opens the settings screen from menu_setting. The settings screen is built from the intent the
 * taking screen sent for a result, which carries the camera model. The test then checks the
 * free-shot count, battery, media type and size read from the camera. Turning the live-preview
 * switch off clears the shared isShowLive flag. Once the result is returned, the taking screen has
 * no play thread.
 */
package com.lorrabex.scan;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.mvp.ui.activity.TakeSettingActivity;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.lorrabex.scan.ThetaConnectTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera settings: menu_setting on the taking screen opens the camera's settings, read from the
 * camera (free space, battery, media type and size); the live-preview switch turns the preview off.
 */
@RunWith(RobolectricTestRunner.class)
public class ThetaSettingsTest {

    /**
     * The taking screen's service is stopped first, so that the next test's shot goes to its own
     * service.
     */
    @After
    public void tearDown() throws Exception {
        ThetaScreens.stopFetcher();
        ThetaCamera.stop();
        Backend.stop();
    }

    @Test
    public void settingsShowTheCameraAndTurnThePreviewOff() throws Exception {
        TakePhotoActivity take = ThetaScreens.openTakePhoto(
                ThetaScreens.openProject(ThetaCamera.MAC, ProjectType.PROJECT_TYPE_SIMPLIFIED));
        // Waits until the preview has a play thread, so the null at the end shows the switch
        // stopped it.
        await(5, () -> ReflectionHelpers.getField(take.findViewById(R.id.mjpeg_view), "mPlayThread") != null);

        take.findViewById(R.id.menu_setting).performClick();
        // The settings screen is started for a result, so the request is read from the for-result
        // queue.
        Intent intent = shadowOf(take).peekNextStartedActivityForResult().intent;
        assertEquals(TakeSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("RICOH THETA V", intent.getStringExtra("thetaModel"));
        TakeSettingActivity settings = Robolectric.buildActivity(TakeSettingActivity.class, intent).setup().get();
        TextView size = settings.findViewById(R.id.media_size_text);
        // The settings arrive from the camera asynchronously; the checks start once the size text
        // is filled.
        await(10, () -> size.getText().length() > 0);
        assertEquals("120", ((TextView) settings.findViewById(R.id.residual_num_text)).getText().toString());
        assertEquals("80%", ((TextView) settings.findViewById(R.id.level)).getText().toString());
        assertEquals("jpeg", ((TextView) settings.findViewById(R.id.media_type_text)).getText().toString());
        assertEquals("5376 x 2688", size.getText().toString());
        Screens.screenshot(settings, "target/theta-settings.png");

        Switch live = settings.findViewById(R.id.switch_camera_preview);
        // One click toggles the switch off, which DeviceUtils then reports as no live preview.
        live.performClick();
        assertFalse(DeviceUtils.getInstance().isShowLive());
        settings.finish();
        // Finishes the settings screen and hands its result to the taking screen, which reacts by
        // dropping its play thread.
        Screens.returnResult(take, settings);
        assertNull(ReflectionHelpers.getField(take.findViewById(R.id.mjpeg_view), "mPlayThread"));
    }
}
