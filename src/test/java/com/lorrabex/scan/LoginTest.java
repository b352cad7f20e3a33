package com.lorrabex.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.greendao.entity.FactoryUser;
import com.lorrabex.scan.mvp.ui.activity.FlashLoginActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.mvp.ui.activity.LoginActivity;
import com.lorrabex.scan.utils.SpfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /** The launcher opens the login screen; the first time, the privacy agreement is accepted. */
    static LoginActivity startApp() {
        Activity flash = Robolectric.buildActivity(FlashLoginActivity.class).setup().get();
        Intent next = shadowOf(flash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.dialog_agreement_btn_sure).performClick();
        }
        return login;
    }

    static void typeAndLogin(LoginActivity login, String name, String password) {
        ((TextInputLayout) login.findViewById(R.id.username)).getEditText().setText(name);
        ((TextInputLayout) login.findViewById(R.id.password)).getEditText().setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    static String snackbar(Activity activity) {
        TextView text = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static TextView find(View view, int id) {
        if (view.getId() == id && view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loginOpensHomeAndTheNextStartFillsTheName() throws Exception {
        LoginActivity login = startApp();
        typeAndLogin(login, "13800000001", "alpcer123");
        Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        FactoryConstant saved = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(app, "FACTORY_USER"));
        assertEquals("13800000001", saved.username);
        assertEquals(1001L, saved.uid);
        List<FactoryUser> users = MyAppclication.getInstance().getDaoSession().getFactoryUserDao().loadAll();
        assertEquals(1001L, (long) users.get(0).getUid());

        LoginActivity again = startApp();
        assertEquals("13800000001", ((TextInputLayout) again.findViewById(R.id.username)).getEditText().getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        LoginActivity login = startApp();
        typeAndLogin(login, "13800000001", "wrong");
        Backend.waitFor(() -> snackbar(login) != null);

        assertEquals("密码错误", snackbar(login));
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertNull(SpfManager.getObject(app, "FACTORY_USER"));
    }

    @Test
    public void emptyFieldAsksForNameAndPassword() throws Exception {
        LoginActivity login = startApp();
        typeAndLogin(login, "13800000001", "  ");
        Backend.waitFor(() -> snackbar(login) != null);

        assertEquals(app.getString(R.string.name_pass_null), snackbar(login));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
