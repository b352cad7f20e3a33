package com.lorrabex.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.broadcast.NetStateChangeReceiver;
import com.lorrabex.scan.greendao.DbService;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.FactoryProjectSettingActivity;
import com.lorrabex.scan.mvp.ui.activity.FlashLoginActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.mvp.ui.activity.LoginActivity;
import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.utils.DeviceUtils;

import butterknife.internal.DebouncingOnClickListener;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does to reach a screen, through the app's own launcher and screens.
 */
public final class Screens {
    public static final String USER = "13800000001";
    public static final String PASSWORD = "alpcer123";

    private Screens() {
    }

    /**
     * A phone with 16 GB of free storage, whose user has granted every permission the app asks for.
     * ButterKnife ignores taps until the main looper runs again after one; a test that ended right
     * after a tap would leave taps off for the next test, so they are turned back on; and like a
     * fresh process, no network receiver is left registered by an earlier test's screens and the
     * device settings are this phone's. Its user chose 中文 in Home's settings.
     */
    public static void setUpPhone() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("choose_language_type", "zh").apply();
        Field tapsEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        tapsEnabled.setAccessible(true);
        tapsEnabled.setBoolean(null, true);
        Field receiver = NetStateChangeReceiver.class.getDeclaredField("sReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        // DbService keeps the database of the first application it served, not this test's one
        Field db = DbService.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // RxJava's schedulers outlive a test too: a worker whose task was disposed but still runs
        // (an earlier test's download) would hold back the first request queued on it
        Schedulers.shutdown();
        Schedulers.start();
        for (String prefs : new String[]{"sp", "localSettings"}) {
            Field field = DeviceUtils.class.getDeclaredField(prefs);
            field.setAccessible(true);
            field.set(DeviceUtils.getInstance(), RuntimeEnvironment.getApplication().getSharedPreferences(
                    prefs.equals("sp") ? "factoryDevices" : "cameraSettings", android.content.Context.MODE_PRIVATE));
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The launcher opens the login screen; the first time, the privacy agreement is accepted. */
    public static LoginActivity startApp() {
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

    public static void typeAndLogin(LoginActivity login, String name, String password) {
        ((TextInputLayout) login.findViewById(R.id.username)).getEditText().setText(name);
        ((TextInputLayout) login.findViewById(R.id.password)).getEditText().setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Logs the seed user in and opens the Home screen that the login starts. */
    public static HomeActivity loginToHome() throws Exception {
        typeAndLogin(startApp(), USER, PASSWORD);
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /** The text of the snackbar the screen shows, or null. */
    public static String snackbar(Activity activity) {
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

    /** Draws the screen, and the dialog in front of it if one shows, into a PNG file. */
    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * With the project stored on the phone and a device owner saved, logs the user in, taps the
     * project's row on Home, and opens its settings with btn_project_setting on the factory screen.
     */
    public static FactoryProjectSettingActivity openProjectSettings(String user, String password, FactoryProject project) throws Exception {
        new FactoryProjectDb().saveProject(project);
        DeviceUtils.getInstance().setDeviceOwnerPN("13900000003");
        LoginActivity login = startApp();
        typeAndLogin(login, user, password);
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        FactoryOperationActivity factory = Robolectric.buildActivity(FactoryOperationActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        factory.findViewById(R.id.btn_project_setting).performClick();
        return Robolectric.buildActivity(FactoryProjectSettingActivity.class, shadowOf(factory).getNextStartedActivity()).setup().get();
    }

    /** Hands the result the child screen finished with back to the screen that started it. */
    public static void returnResult(Activity parent, Activity child) {
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A factory project kept on the phone, as creating it leaves it (the backend lists a model with its uid). */
    public static FactoryProject storeFactoryProject(long uid, String name, ProjectType type) {
        FactoryProject project = new FactoryProject();
        project.setUid(uid);
        project.setProjectName(name);
        project.setProjectType(type.ordinal());
        project.setProjectOSSSaveName(String.valueOf(uid));
        project.setPanoramaOriginOssUrl("models/" + uid + "/panoramaOrigin/");
        project.setPanoramaOssUrl("models/" + uid + "/panorama/");
        project.setIsGnsskeyUploadedToOss(true);
        new FactoryProjectDb().saveProject(project);
        return project;
    }

    /** Home's device owner: the user types the owner's phone number and the device is fetched. */
    public static void setDeviceOwner(HomeActivity home, String phone) throws Exception {
        home.findViewById(R.id.tv_equipment_owner_title).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(phone);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(() -> phone.equals(DeviceUtils.getInstance().getDeviceOwnerPN()));
    }

    /** Taps the project's row on Home and opens the screen that the tap starts. */
    public static Activity openProject(HomeActivity home, FactoryProject project) throws Exception {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (project.getUid().equals(((FactoryProject) list.getChildAt(i).getTag()).getUid())) {
                    return list.getChildAt(i).performClick();
                }
            }
            return false;
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** Waits until the screen's snackbar shows the given text (an earlier one may still be leaving). */
    public static void waitForSnackbar(Activity activity, String text) throws Exception {
        Backend.waitFor(() -> text.equals(snackbar(activity)));
    }

    /** Opens Home's menu (btn_setting) and picks the item with this title. */
    public static void pickHomeMenu(Activity home, String title) throws Exception {
        home.findViewById(R.id.btn_setting).performClick();
        ShadowLooper.idleMainLooper();
        clickPopupMenuItem(title);
    }

    /** From Home, the settings menu's "scan projects" item opens the project list, whose first page is waited for. */
    public static MainActivity openScanProjects() throws Exception {
        HomeActivity home = loginToHome();
        pickHomeMenu(home, home.getString(R.string.scan_project));
        Intent main = shadowOf(home).getNextStartedActivity();
        MainActivity list =
                Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Taps the item of the showing popup menu that has this title. */
    public static void clickPopupMenuItem(String title) throws Exception {
        java.lang.reflect.Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        views.setAccessible(true);
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (View root : new java.util.ArrayList<>((java.util.List<View>) views.get(global))) {
            android.widget.ListView list = findList(root);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no popup menu item " + title);
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the project list at this position, inside the swipe menu's frame, where a tap lands. */
    public static View projectRow(RecyclerView rows, int position) {
        View name = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_project_name);
        return (View) name.getParent().getParent();
    }
}
