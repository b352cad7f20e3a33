/*
 * Drives Home's billing switch against a backend loaded with a paid data file, and against a
 * backend started with no file. Each test logs in, opens the settings panel through the "设置" menu,
 * clicks switch_charging and waits for the snackbar that names the outcome. The backend is stopped
 * after every test.
 */
package com.lorrabex.scan;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.service.RealtimeBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's billing switch: a lease on the device, counted down by RealtimeBillingService. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Kept from setUp so the tests can resolve the snackbar strings they wait for.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.setUpPhone();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void aPaidLeaseCountsDownUntilTheSwitchEndsIt() throws Exception {
        Backend.start("src/test/resources/home/paid.json");
        HomeActivity home = Screens.loginToHome();
        // Android runs the service Home starts
        Robolectric.buildService(RealtimeBillingService.class).create();
        Screens.pickHomeMenu(home, "设置");
        Switch billing = home.findViewById(R.id.switch_charging);
        TextView counter = home.findViewById(R.id.tv_balance_value);

        // The first click starts billing. The counter is read only after the start snackbar and a
        // three-second idle of the main looper, which lets the service's countdown advance.
        billing.performClick();
        Screens.waitForSnackbar(home, app.getString(R.string.start_billing));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, counter.getVisibility());
        // The pattern accepts 3595, 3596 or 3597 followed by " s", so the check does not hang on
        // the exact tick at which the idle stops.
        assertTrue(counter.getText().toString().matches("359[5-7] s"));

        // A second click on the same switch ends billing. The counter is then hidden and the
        // service reads back -1 as the locally stored balance.
        billing.performClick();
        Screens.waitForSnackbar(home, app.getString(R.string.end_billing));
        assertEquals(View.GONE, counter.getVisibility());
        assertEquals(-1L, RealtimeBillingService.getBalanceFromLocal());
    }

    @Test
    public void anUnpaidLeaseTurnsTheSwitchBackOff() throws Exception {
        // With no data file passed, the click ends with the insufficient-balance snackbar and the
        // switch is left unchecked.
        Backend.start();
        HomeActivity home = Screens.loginToHome();
        Screens.pickHomeMenu(home, "设置");
        Switch billing = home.findViewById(R.id.switch_charging);

        billing.performClick();
        Screens.waitForSnackbar(home, app.getString(R.string.balance_insufficient));
        assertFalse(billing.isChecked());
    }
}
