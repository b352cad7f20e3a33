/*
 * Checks the Bluetooth gate of a master project's picture screen, opened on 1.JPG with work 0 and
 * label style 0 chosen. One test lets the search end as not found and shows that the screen then
 * refuses a photo and a new label. The other brings the owner's device online and shows that a
 * label can be added. btn_ok's visibility after btn_label_add is what tells the two cases apart.
 */
package com.lorrabex.scan;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bluetooth presence check of a MASTER project: btn_bluetooth searches for the device's MACs;
 * while the device is not found the screen takes no photo and adds no label.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothCheckTest {
    private FactoryOperationActivity screen;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(PictureScreens.DATA);
        screen = PictureScreens.open(ProjectType.PROJECT_TYPE_MASTER, "1.JPG");
        PictureScreens.work(screen, 0);
        PictureScreens.chooseLabelStyle(screen, 0);
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * Text of the connection-state label, compared with the connected and not_connected strings.
     */
    private String state() {
        return ((TextView) screen.findViewById(R.id.tv_bluetooth_state)).getText().toString();
    }

    @Test
    public void offlineTheScreenTakesNoPhotoAndAddsNoLabel() throws Exception {
        screen.findViewById(R.id.btn_bluetooth).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // A device with this address is reported nearby. The test expects the search to end as not
        // found after the ten-second idle, so this address is not one the screen accepts.
        PictureScreens.bluetoothDeviceNearby(screen, "11:22:33:44:55:66");
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(10));
        PictureScreens.shows(screen, R.string.bt_device_not_found);
        assertEquals(screen.getString(R.string.not_connected), state());

        screen.findViewById(R.id.btn_take_photo).performClick();
        PictureScreens.shows(screen, R.string.bluetooth_not_connected);
        // No started activity shows that the photo click stopped at the connection check.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.btn_label_add).performClick();
        PlanScreens.idle();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_ok).getVisibility());
    }

    @Test
    public void theOwnersDeviceFoundPutsTheScreenOnline() throws Exception {
        PictureScreens.bluetoothOnline(screen);
        assertEquals(screen.getString(R.string.connected), state());

        screen.findViewById(R.id.btn_label_add).performClick();
        PlanScreens.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_ok).getVisibility());
    }
}
