/*
 * Drives the composition screen in Robolectric against a fake backend and a simulated camera,
 * checking where a connected camera's shot ends up. setUp stores a composition project with image
 * counter 1, and the tests expect the new shot to be saved as 2.JPG. shoot connects the camera
 * through btn_theta, taps a shoot button and follows the TakePhotoActivity that button starts. It
 * starts the GetThetaService that activity asks for by hand, then returns the locationId the
 * screen put on the intent. Each test then checks the database, the files and the screen's lists.
 */
package com.lorrabex.scan;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnevo.bean.ImageRow;
import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.service.GetThetaService;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.ThetaDao;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.ui.activity.CompositionOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import static com.lorrabex.scan.ThetaConnectTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shooting on the composition screen with the camera connected by btn_theta: a slot's shot replaces
 * the slot's old material; the top btn_take_photo's shot becomes a composite.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositionShootTest {
    private FactoryProject project;
    /**
     * Assigned only inside shoot; tearDown destroys it without a null check, which works because
     * both tests call shoot.
     */
    private ServiceController<GetThetaService> service;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(CompositionScreens.DATA);
        ThetaCamera.start(ThetaCamera.MAC);
        // The camera stays unreachable until shoot turns its hotspot on, so the connection is made
        // through the screen's own btn_theta.
        ThetaCamera.hotspotOff();
        project = CompositionScreens.storeProject();
        // The counter is saved before the screen opens, so the screen reads it from the database.
        project.setImageCounter(1);
        new FactoryProjectDb().saveProject(project);
    }

    @After
    public void tearDown() throws Exception {
        // The screen is closed before the service and camera stop, so its camera-state loop no
        // longer polls a stopped camera.
        CompositionScreens.close();
        // the system ends the service that stopped itself (it would take the next test's shot)
        service.destroy();
        ThetaCamera.stop();
        Backend.stop();
    }

    /** Connects the camera with btn_theta, taps the button and shoots on the taking screen it opens. */
    private long shoot(CompositionOperationActivity screen, View button) throws Exception {
        // The hotspot must be on before btn_theta is tapped, or the connect attempt cannot reach
        // the camera.
        ThetaCamera.hotspotOn();
        screen.findViewById(R.id.btn_theta).performClick();
        await(15, () -> screen.getString(R.string.connected)
                .equals(((TextView) screen.findViewById(R.id.tv_theta_state)).getText().toString()));
        button.performClick();
        // Asserting the started class catches a button that opened a different screen before
        // anything is built from its intent.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), intent.getComponent().getClassName());
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        // Robolectric does not run a started service by itself, so it is built from the intent
        // TakePhotoActivity queued and given one start command.
        service = Robolectric.buildService(GetThetaService.class, shadowOf(take).getNextStartedService()).create().startCommand(0, 1);
        // The shutter button is enabled only once the taking screen is ready to shoot.
        await(10, () -> take.findViewById(R.id.take_photo_btn).isEnabled());
        take.findViewById(R.id.take_photo_btn).performClick();
        await(10, take::isFinishing);
        // The default of -1 matches neither expected value, so an intent without the extra fails
        // the caller's assertion.
        return intent.getLongExtra("locationId", -1);
    }

    @Test
    public void aSlotsShotReplacesItsOldMaterial() throws Exception {
        // A material in slot 1, which the screen shows in the slot list's first row (index 0).
        ImageRow old = CompositionScreens.picture(project, "1.JPG", 1, false);
        CompositionOperationActivity screen = CompositionScreens.open(project);
        Backend.waitFor(() -> CompositionScreens.filled(screen, 0));

        // Row 0's shoot button carries locationId 1, so row index i maps to slot i+1.
        assertEquals(1, shoot(screen, CompositionScreens.slot(screen, 0, R.id.btn_shoot)));
        await(30, () -> "2.JPG".equals(((TextView) CompositionScreens.slot(screen, 0, R.id.tv_img_name)).getText().toString()));
        // The old material's row and its file are both removed once the new shot takes the slot.
        assertNull(new ThetaDao().getThetaById(old.getId()));
        assertFalse(new File(old.getFilePath()).exists());
        // The first material stored for slot 1 is now the new shot.
        ImageRow shot = new ThetaDao().getMaterialThetasByIndex(project.getUid(), 1).get(0);
        assertEquals("2.JPG", shot.getSaveFileName());
        assertTrue(new File(shot.getFilePath()).length() > 0);
    }

    @Test
    public void theTopButtonsShotBecomesAComposite() throws Exception {
        // A composite is stored with locationId 0 and the composite flag set.
        ImageRow composite = CompositionScreens.picture(project, "1.JPG", 0, true);
        CompositionOperationActivity screen = CompositionScreens.open(project);

        // The top button asks for locationId 0, which the screen treats as a composite shot.
        assertEquals(0, shoot(screen, screen.findViewById(R.id.btn_take_photo)));
        RecyclerView composites = screen.findViewById(R.id.recyclerView);
        // The composite list grows from the stored one to two.
        await(30, () -> composites.getAdapter().getItemCount() == 2);
        // Unlike a slot's shot, a composite shot keeps the earlier composite.
        assertNotNull(new ThetaDao().getThetaById(composite.getId()));
        assertEquals("2.JPG", new ThetaDao().getCompositeThetasByProjectUid(project.getUid()).get(1).getSaveFileName());
        // The project has no materials, and the composite shot must not fill any of the six slots.
        for (int i = 0; i < 6; i++) {
            assertFalse(CompositionScreens.filled(screen, i));
        }
    }
}
