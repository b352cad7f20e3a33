/*
 * Checks with Robolectric that reaching Home through a real login starts three services and that
 * destroying Home stops the same three. The test logs in with the fixed user and waits for the
 * next activity to start. It builds HomeActivity from that intent, so Home receives what login
 * passed to it. Started and stopped service intents are drained from the application shadow into
 * sets of class names, so their order and any repeats do not affect the comparison.
 */
package com.lorrabex.scan;

import android.app.Application;
import android.content.Intent;

import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.service.FactoryAutoUploadService;
import com.lorrabex.scan.service.RealtimeBillingService;
import com.lorrabex.scan.service.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The services Home starts run while Home does. */
@RunWith(RobolectricTestRunner.class)
public class HomeServicesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void homeStartsItsServicesAndStopsThemWhenItCloses() throws Exception {
        Screens.typeAndLogin(Screens.startApp(), Screens.USER, Screens.PASSWORD);
        // Home starts only after the login reply arrives, so the test polls with peek, which
        // leaves the intent queued for the get on the next line.
        Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Set<String> services = new HashSet<>(Arrays.asList(RealtimeBillingService.class.getName(),
                UploadService.class.getName(), FactoryAutoUploadService.class.getName()));

        Set<String> started = new HashSet<>();
        // getNextStartedService removes each intent as it returns it and gives null once the queue
        // is empty, which ends the loop; a service started twice still counts once in the set.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(services, started);

        // destroy runs Home's teardown, and the stopped queue is read only afterwards, so the set
        // holds every service stopped since the test began.
        home.destroy();
        Set<String> stopped = new HashSet<>();
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(intent.getComponent().getClassName());
        }
        assertEquals(services, stopped);
    }
}
