/*
 * Checks the camera photo browser opened from its own launcher entry. One test lists the phone's
 * photos, switches to the camera tab while on the camera's Wi-Fi, and takes a shot through the FAB
 * that returns first in the camera list. The other checks that selection mode resets after leaving
 * it, and that the toolbar's back arrow first leaves selection and then closes the screen. Phone
 * photos are empty R*.JPG files under GetFileImg.FILE_PATH. Camera photos come from the server run
 * by ThetaCamera, whose address is saved through DeviceUtils. Waits use await from
 * ThetaConnectTest.
 */
package com.lorrabex.scan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnevo.bean.ImageRow;
import com.jalnevo.mvp.ui.activity.TakePhotoActivity;
import com.jalnevo.mvp.ui.activity.ThetaMActivity;
import com.jalnevo.mvp.ui.fragment.CameraFragment;
import com.jalnevo.utils.GetFileImg;
import com.lorrabex.scan.mvp.model.entity.DeviceInfo;
import com.lorrabex.scan.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.lorrabex.scan.ThetaConnectTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's file browser, opened from its own launcher entry: the phone tab lists the phone's
 * panoramas; the camera tab, on the camera's Wi-Fi, lists the camera's photos; the FAB takes a
 * photo, which comes back first in the camera's list.
 */
@RunWith(RobolectricTestRunner.class)
public class ThetaBrowserTest {

    @After
    public void tearDown() throws Exception {
        // The camera is stopped after every test, although only the first starts it.
        ThetaCamera.stop();
    }

    @Test
    public void phoneAndCameraPhotosAndTheFabShot() throws Exception {
        Screens.setUpPhone();
        ThetaCamera.start(ThetaCamera.MAC);
        DeviceInfo camera = new DeviceInfo();
        camera.ip = "127.0.0.1:" + ThetaCamera.PORT;
        camera.mac = ThetaCamera.MAC;
        // Saving the server's address and MAC as the known Theta device is how the camera tab
        // reaches the server on localhost.
        DeviceUtils.getInstance().saveThetaDevice(camera);
        // One picture is taken over the camera API before the screen opens, so the camera list
        // starts with one photo and the FAB shot makes it two.
        ThetaCamera.post("osc/commands/execute", "{\"name\":\"camera.takePicture\"}");
        new File(GetFileImg.FILE_PATH).mkdirs();
        // An empty file is enough for the phone tab to list one item.
        new FileOutputStream(GetFileImg.FILE_PATH + "R0000001.JPG").close();
        // the phone is on the camera's own Wi-Fi
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID has the camera's form, so the phone is on the camera's network when the camera
        // tab loads.
        shadowOf(info).setSSID("THETAYL00105377.OSC");
        shadowOf(wifi).setConnectionInfo(info);

        // the camera side's own entry in the phone's launcher
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Finds the browser among this package's launcher entries by class name. get() throws if
        // it is not declared as one.
        ResolveInfo entry = packages.queryIntentActivities(launcher, 0).stream()
                .filter(r -> r.activityInfo.name.equals(ThetaMActivity.class.getName())).findFirst().get();
        assertEquals("Theta 相册", entry.loadLabel(packages).toString());
        ThetaMActivity browser = Robolectric.buildActivity(ThetaMActivity.class,
                launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name)).setup().get();
        List<Fragment> pages = browser.getSupportFragmentManager().getFragments();
        // Page 0 is the phone tab.
        View phone = pages.get(0).getView().findViewById(R.id.recycler);
        await(5, () -> ((android.support.v7.widget.RecyclerView) phone).getAdapter().getItemCount() == 1);

        // The parent of the tab's custom view receives the click, which selects the camera page at
        // index 1.
        View cameraTab = (View) ((android.support.design.widget.TabLayout) browser.findViewById(R.id.tabs))
                .getTabAt(1).getCustomView().getParent();
        cameraTab.performClick();
        CameraFragment cameraPage = (CameraFragment) browser.getSupportFragmentManager().getFragments().get(1);
        await(10, () -> cameraPage.imgList.size() == 1);
        // The camera list carries a non-empty thumbnail, not only a file name.
        assertTrue(cameraPage.imgList.get(0).getThumbnail().length > 0);
        Screens.screenshot(browser, "target/theta-browser.png");
        assertNotNull(((FloatingActionButton) browser.findViewById(R.id.fab)).getDrawable());

        browser.findViewById(R.id.fab).performClick();
        // The intent is read without removing it from the queue of started activities.
        Intent intent = shadowOf(browser).peekNextStartedActivityForResult().intent;
        assertEquals(TakePhotoActivity.class.getName(), intent.getComponent().getClassName());
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        await(10, () -> take.findViewById(R.id.take_photo_btn).isEnabled());
        take.findViewById(R.id.take_photo_btn).performClick();
        await(10, take::isFinishing);
        // The taking screen finishes after its shot, and its result is handed back to the browser
        // so the camera list refreshes.
        Screens.returnResult(browser, take);
        assertEquals(2, cameraPage.imgList.size());
        ImageRow shot = cameraPage.imgList.get(0);
        // The new shot is listed first and numbered one past the picture taken at setup: R0000001
        // then R0000002.
        assertEquals("R0000002.JPG", shot.getFileName());
    }

    @Test
    public void selectAllAfterLeavingSelectionAndTheBackArrowThenCloses() throws Exception {
        Screens.setUpPhone();
        new File(GetFileImg.FILE_PATH).mkdirs();
        new FileOutputStream(GetFileImg.FILE_PATH + "R0000001.JPG").close();
        new FileOutputStream(GetFileImg.FILE_PATH + "R0000002.JPG").close();
        ThetaMActivity browser = Robolectric.buildActivity(ThetaMActivity.class).setup().get();
        RecyclerView phone = browser.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler);
        // The back arrow has no id, so the toolbar's navigation button view is fetched by
        // reflection.
        View back = (View) ReflectionHelpers.getField(browser.findViewById(R.id.toolbar), "mNavButtonView");
        TextView chosen = browser.findViewById(R.id.file_size_text);

        // select all, then leave selection mode with the toolbar's button
        await(5, () -> phone.getChildCount() == 2);
        phone.getChildAt(0).performLongClick();
        browser.findViewById(R.id.all_choose_img).performClick();
        // The label is already_choose_num formatted with "2", one for each file.
        assertEquals(browser.getString(R.string.already_choose_num, "2"), chosen.getText().toString());
        back.performClick();

        // a new selection: "select all" chooses both again
        await(5, () -> phone.getChildCount() == 2);
        phone.getChildAt(0).performLongClick();
        browser.findViewById(R.id.all_choose_img).performClick();
        // Select all in a fresh selection chooses both files again, so the earlier selection did
        // not carry over.
        assertEquals(browser.getString(R.string.already_choose_num, "2"), chosen.getText().toString());

        // the first tap leaves selection mode, the second closes the screen
        back.performClick();
        // The first tap only leaves selection mode.
        assertFalse(browser.isFinishing());
        back.performClick();
        assertTrue(browser.isFinishing());
    }
}
