package com.lorrabex.scan;

import android.app.Activity;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jess.arms.integration.AppManager;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** Home's language choice (settings panel, 语言) on a phone whose user chose nothing yet: English, then Home made again in the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("choose_language_type").apply();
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

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A phone whose user chose nothing: English, as the settings row says. */
    @Test
    public void chineseThenEnglishAgain() throws Exception {
        HomeActivity home = Screens.loginToHome();
        assertEquals("New project", text(home, R.id.btn_add_project));
        Screens.pickHomeMenu(home, "Settings");
        assertEquals("English", text(home, R.id.tv_language));

        home = choose(home, "Settings", 0);
        assertEquals("新建项目", text(home, R.id.btn_add_project));
        Screens.pickHomeMenu(home, "设置");
        assertEquals("中文", text(home, R.id.tv_language));

        home = choose(home, "设置", 1);
        assertEquals("New project", text(home, R.id.btn_add_project));
    }

    /** With nothing chosen, the messages Home's presenter takes from the application are English too. */
    @Test
    public void messagesFollowTheDefault() throws Exception {
        HomeActivity home = Screens.loginToHome();
        Screens.pickHomeMenu(home, "Settings");
        home.findViewById(R.id.btn_release_space).performClick();
        Screens.waitForSnackbar(home, "The project root folder does not exist");
    }

    /** The texts written in the screens' layouts follow the language too: the login button and 新建项目's create button. */
    @Test
    public void screensFollowTheLanguage() throws Exception {
        assertEquals("Log in", text(Screens.startApp(), R.id.login_btn));
        assertEquals("Create", text(FactoryScreens.openCreate(FactoryScreens.homeWithOwner()), R.id.btn_ok));
    }

    /** In English Home's bar still holds Menu in its own place: a touch sent to the screen there opens the menu. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuTakesItsTouchInEnglish() throws Exception {
        HomeActivity home = Screens.loginToHome();
        View menu = home.findViewById(R.id.btn_setting);
        int[] at = new int[2];
        menu.getLocationInWindow(at);
        float x = at[0] + menu.getWidth() / 2f;
        float y = at[1] + menu.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View screen = home.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        Screens.clickPopupMenuItem("Settings");
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_setting).getVisibility());
    }
}
