/*
 * Checks that a gesture mode changed on the settings screen, which is opened from the scan project
 * list, is written to the default shared preferences, comes back to the list with the
 * SETTING_CHANGE result and makes the list destroy itself.
 */
package com.lorrabex.scan;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.mvp.ui.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void aChangedGestureModeIsSavedAndRebuildsTheList() throws Exception {
        MainActivity list = Screens.openScanProjects();
        list.findViewById(R.id.seetting_img).performClick();
        // The settings icon starts SettingsActivity for a result, and the recorded request keeps
        // both the intent and the request code that the list matches the result against.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MainActivity.SETTING, request.requestCode);

        // Robolectric launches no started activity by itself, so the settings screen is built from
        // the captured intent and taken through setup.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        // The preferences fragment is looked up by the container it sits in, android.R.id.content,
        // and not by a tag.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference gesture = (ListPreference) fragment.findPreference("gesture_list_preference");
        // The test expects the starting value "3" before it writes "1".
        assertEquals("3", gesture.getValue());
        // ListPreference.setValue persists the value to its SharedPreferences, which is what the
        // read below checks.
        gesture.setValue("1");
        settings.finish();

        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("gesture_list_preference", null));
        assertEquals(MainActivity.SETTING_CHANGE, shadowOf(settings).getResultCode());
        // Robolectric does not deliver a result to the list, so the settings result is handed over
        // with the original request's intent; idling the main looper lets the list act on it.
        shadowOf(list).receiveResult(request.intent, shadowOf(settings).getResultCode(), null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // recreate(): this instance goes away and a new one is built with the new settings
        assertTrue(list.isDestroyed());
    }
}
