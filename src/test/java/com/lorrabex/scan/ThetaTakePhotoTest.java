package com.lorrabex.scan;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.service.GetThetaService;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.lorrabex.scan.ThetaConnectTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Take a photo: btn_take_photo on the operation screen opens the taking screen on the connected
 * camera; its shutter shoots, and the shot comes into the project as the working picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ThetaTakePhotoTest {

    @After
    public void tearDown() throws Exception {
        ThetaCamera.stop();
        Backend.stop();
    }

    private TakePhotoActivity openTakePhoto(FactoryOperationActivity screen) throws Exception {
        ThetaScreens.connect(screen);
        screen.findViewById(R.id.btn_take_photo).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + ThetaCamera.PORT + "/", intent.getStringExtra("thetaIp"));
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        // the system starts the service the taking screen asks for
        Intent service = shadowOf(take).getNextStartedService();
        Robolectric.buildService(GetThetaService.class, service).create().startCommand(0, 1);
        await(10, () -> take.findViewById(R.id.take_photo_btn).isEnabled());
        return take;
    }

    @Test
    public void theShotComesIntoTheProject() throws Exception {
        FactoryOperationActivity screen = ThetaScreens.openProject(ThetaCamera.MAC, ProjectType.PROJECT_TYPE_SIMPLIFIED);
        TakePhotoActivity take = openTakePhoto(screen);
        Screens.screenshot(take, "target/theta-take-photo.png");

        take.findViewById(R.id.take_photo_btn).performClick();
        await(10, take::isFinishing);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TextView working = screen.findViewById(R.id.tv_working_img);
        await(10, () -> "1.JPG".equals(working.getText().toString()) && list.getAdapter().getItemCount() == 1);
        assertTrue(new File(GetFileImg.PROJECT_PATH + ThetaScreens.PROJECT_UID + "/thetas/1.JPG").length() > 0);
    }
}
