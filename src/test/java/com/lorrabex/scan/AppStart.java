package com.lorrabex.scan;

import android.app.Activity;
import android.content.Intent;

import com.lorrabex.scan.mvp.ui.activity.FlashLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here (README: the start command): starts the backend stand-in, opens the launcher
 * with the real application class, follows the screens it starts, and writes what the user sees to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.setUpPhone();
        Backend.start();
        try {
            Activity activity = Robolectric.buildActivity(FlashLoginActivity.class).setup().get();
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, next).setup().get();
            }
            Screens.screenshot(activity, "target/start.png");
        } finally {
            Backend.stop();
        }
    }
}
