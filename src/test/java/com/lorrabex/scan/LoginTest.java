package com.lorrabex.scan;

import android.app.Application;
import android.support.design.widget.TextInputLayout;

import com.lorrabex.scan.base.FactoryConstant;
import com.lorrabex.scan.greendao.entity.FactoryUser;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.mvp.ui.activity.LoginActivity;
import com.lorrabex.scan.utils.SpfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The application whose shadow records every activity the screens start.
     */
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
    public void loginOpensHomeAndTheNextStartFillsTheName() throws Exception {
        LoginActivity login = Screens.startApp();
        Screens.typeAndLogin(login, Screens.USER, Screens.PASSWORD);
        // peekNextStartedActivity only looks at the recorded launch; getNextStartedActivity below
        // also takes it off the queue.
        Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The FACTORY_USER preference holds a serialized object; deSerialization turns it back
        // into a FactoryConstant so its username and uid can be compared.
        FactoryConstant saved = (FactoryConstant) SpfManager.deSerialization(SpfManager.getObject(app, "FACTORY_USER"));
        assertEquals("13800000001", saved.username);
        assertEquals(1001L, saved.uid);
        // Only the first stored row is checked, and its uid must match the one kept in
        // preferences.
        List<FactoryUser> users = MyAppclication.getInstance().getDaoSession().getFactoryUserDao().loadAll();
        assertEquals(1001L, (long) users.get(0).getUid());

        // A second start of the app must fill the username field from what the first login saved.
        LoginActivity again = Screens.startApp();
        assertEquals("13800000001", ((TextInputLayout) again.findViewById(R.id.username)).getEditText().getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        LoginActivity login = Screens.startApp();
        Screens.typeAndLogin(login, "13800000001", "wrong");
        // The server's answer arrives later, so the test waits for the snackbar before reading it.
        Backend.waitFor(() -> Screens.snackbar(login) != null);

        assertEquals("密码错误", Screens.snackbar(login));
        assertNull(shadowOf(app).peekNextStartedActivity());
        // A refused login must leave no saved user behind.
        assertNull(SpfManager.getObject(app, "FACTORY_USER"));
    }

    @Test
    public void emptyFieldAsksForNameAndPassword() throws Exception {
        LoginActivity login = Screens.startApp();
        // A password made only of spaces must be refused like an empty one, with the
        // name_pass_null message.
        Screens.typeAndLogin(login, "13800000001", "  ");
        Backend.waitFor(() -> Screens.snackbar(login) != null);

        assertEquals(app.getString(R.string.name_pass_null), Screens.snackbar(login));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
