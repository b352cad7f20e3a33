package com.lorrabex.scan;

import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jess.arms.integration.AppManager;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** Home's language choice (settings panel, 语言): Home is made again in the chosen language, and the choice holds from the next start. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /** Opens the settings panel through the menu item with this title and picks the language; returns the Home made again. */
    private static HomeActivity choose(HomeActivity home, String settings, int row) throws Exception {
        Screens.pickHomeMenu(home, settings);
        home.findViewById(R.id.ll_language).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        return (HomeActivity) AppManager.getAppManager().getCurrentActivity();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void englishThenChineseAgain() throws Exception {
        HomeActivity home = Screens.loginToHome();
        assertEquals("新建项目", text(home, R.id.btn_add_project));
        // With nothing stored the code takes the choice for English, so this Chinese phone gets to English through 中文.
        home = choose(choose(home, "设置", 0), "设置", 1);
        assertEquals("New project", text(home, R.id.btn_add_project));
        Screens.pickHomeMenu(home, "Settings");
        assertEquals("English", text(home, R.id.tv_language));

        home = choose(home, "Settings", 0);
        assertEquals("新建项目", text(home, R.id.btn_add_project));
        Screens.pickHomeMenu(home, "设置");
        assertEquals("中文", text(home, R.id.tv_language));
    }

    /** A choice stored by an earlier run: the screens from the start, and the messages Home's presenter takes from the application. */
    @Test
    public void theStoredChoiceHoldsFromTheStart() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("choose_language_type", "en").apply();
        HomeActivity home = Screens.loginToHome();
        assertEquals("New project", text(home, R.id.btn_add_project));
        Screens.pickHomeMenu(home, "Settings");
        home.findViewById(R.id.btn_release_space).performClick();
        Screens.waitForSnackbar(home, "The project root folder does not exist");
    }
}
