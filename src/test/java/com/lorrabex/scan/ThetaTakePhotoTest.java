/*
 * Connects the project's camera, opens the taking screen and presses its shutter. The taking
 * screen then finishes, and the operation screen shows 1.JPG as the working picture, with one item
 * in its list. The picture file is stored under the project's folder. tearDown stops the taking
 * screen's service, the camera and the backend in turn.
 */
package com.lorrabex.scan;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.lorrabex.scan.ThetaConnectTest.await;
import static org.junit.Assert.assertTrue;

/**
 * Take a photo: btn_take_photo on the operation screen opens the taking screen on the connected
 * camera; its shutter shoots, and the shot comes into the project as the working picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ThetaTakePhotoTest {

    @After
    public void tearDown() throws Exception {
        ThetaScreens.stopFetcher();
        ThetaCamera.stop();
        Backend.stop();
    }

    @Test
    public void theShotComesIntoTheProject() throws Exception {
        FactoryOperationActivity screen = ThetaScreens.openProject(ThetaCamera.MAC, ProjectType.PROJECT_TYPE_SIMPLIFIED);
        TakePhotoActivity take = ThetaScreens.openTakePhoto(screen);
        Screens.screenshot(take, "target/theta-take-photo.png");

        take.findViewById(R.id.take_photo_btn).performClick();
        // Waits for the taking screen to finish, which happens after the shot is fetched.
        await(10, take::isFinishing);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TextView working = screen.findViewById(R.id.tv_working_img);
        // Waits for both the label and the list, which need not update at the same moment.
        await(10, () -> "1.JPG".equals(working.getText().toString()) && list.getAdapter().getItemCount() == 1);
        // For project 5601 the path is PROJECT_PATH + "5601/thetas/1.JPG", and the file must not
        // be empty.
        assertTrue(new File(GetFileImg.PROJECT_PATH + ThetaScreens.PROJECT_UID + "/thetas/1.JPG").length() > 0);
    }
}
