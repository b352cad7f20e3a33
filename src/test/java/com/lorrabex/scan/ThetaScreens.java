package com.lorrabex.scan;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.service.GetThetaService;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.utils.DeviceUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static com.lorrabex.scan.ThetaConnectTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way a user reaches the camera's screens: a simplified project on this phone (its model on the
 * server: src/test/resources/theta/models.json), opened from Home.
 */
public final class ThetaScreens {
    public static final long PROJECT_UID = 5601;

    private ThetaScreens() {
    }

    /**
     * Starts the backend and a camera with the given MAC on the hotspot (still off), stores the project and the device
     * owner (Home then stores the owner's devices, its camera among them), logs in and opens the project.
     */
    public static FactoryOperationActivity openProject(String cameraMac, ProjectType type) throws Exception {
        Screens.setUpPhone();
        Backend.start("src/test/resources/theta/models.json");
        ThetaCamera.start(cameraMac);
        ThetaCamera.hotspotOff();
        DeviceUtils.getInstance().setDeviceOwnerPN("13900000003");
        FactoryProject project = new FactoryProject();
        project.setUid(PROJECT_UID);
        project.setProjectName("一号车间");
        project.setProjectType(type.ordinal());
        new FactoryProjectDb().saveProject(project);

        HomeActivity home = Screens.loginToHome();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FactoryOperationActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FactoryOperationActivity.class, next).setup().get();
    }

    /** btn_theta with the hotspot on, until the screen shows the camera connected. */
    public static void connect(FactoryOperationActivity screen) throws Exception {
        ThetaCamera.hotspotOn();
        screen.findViewById(R.id.btn_theta).performClick();
        ThetaConnectTest.await(15, () -> screen.getString(R.string.connected)
                .equals(((TextView) screen.findViewById(R.id.tv_theta_state)).getText().toString()));
    }

    /** The service the last taking screen started; it stays on the event bus until destroyed. */
    private static ServiceController<GetThetaService> fetcher;

    /** Stops the service the taking screen started, so that the next test's shot goes to its own. */
    public static void stopFetcher() {
        if (fetcher != null) {
            fetcher.destroy();
            fetcher = null;
        }
    }

    /** Connects, then btn_take_photo opens the taking screen with the camera's address; waits until it can shoot. */
    public static TakePhotoActivity openTakePhoto(FactoryOperationActivity screen) throws Exception {
        ThetaScreens.connect(screen);
        screen.findViewById(R.id.btn_take_photo).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + ThetaCamera.PORT + "/", intent.getStringExtra("thetaIp"));
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        // the system starts the service the taking screen asks for
        Intent service = shadowOf(take).getNextStartedService();
        fetcher = Robolectric.buildService(GetThetaService.class, service).create().startCommand(0, 1);
        await(10, () -> take.findViewById(R.id.take_photo_btn).isEnabled());
        return take;
    }
}
