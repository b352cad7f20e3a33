/*
 * Robolectric tests of the in-app update. Opening the scan projects list shows an offer for
 * version 1.1.0 from the backend, and accepting it asks for the permission to install unknown
 * apps. The outcome decides whether DownApkService is started. That service saves scan.apk in the
 * app's external files directory and opens the package installer. Each test starts with the
 * install permission off and a freshly started backend.
 */
package com.lorrabex.scan;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.service.DownApkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private Application app;
    private MainActivity list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.setUpPhone();
        // Robolectric keeps an earlier test's install permission
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /** The list offers the newer version; "update now" asks for the install permission first. */
    private Intent askToUpdate() throws Exception {
        list = Screens.openScanProjects();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1.0", ((android.widget.TextView) offer.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the settings screen has been requested before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        return settings;
    }

    private Intent startedDownload() {
        // Takes intents from the queue of started services until DownApkService's, dropping the
        // others; the queue is consumed, so a second call won't find the same intent, and null
        // means it was never started.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (DownApkService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void updateDownloadsTheNewApkAndOpensTheInstaller() throws Exception {
        Intent settings = askToUpdate();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Result code 0 is passed both here and in the test without permission, so the granted
        // permission is what leads to the download.
        shadowOf(list).receiveResult(settings, 0, null);

        Intent download = startedDownload();
        // handleIntent runs the service's work on the test thread, so the file and the installer
        // intent exist when it returns.
        Robolectric.buildIntentService(DownApkService.class, download).handleIntent();
        File apk = new File(app.getExternalFilesDir(null), "scan.apk");
        assertEquals("scan apk 1.1.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aMissingApkOpensNoInstaller() throws Exception {
        Intent settings = askToUpdate();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(list).receiveResult(settings, 0, null);

        Intent download = startedDownload();
        // a path the backend doesn't serve: it answers 404
        download.putExtra("url", download.getStringExtra("url").replace("/file/apk/", "/file/missing/"));
        // Clears activities started earlier, so the null check sees only what the failed download
        // starts.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildIntentService(DownApkService.class, download).handleIntent();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutTheInstallPermissionNothingIsDownloaded() throws Exception {
        Intent settings = askToUpdate();
        shadowOf(list).receiveResult(settings, 0, null);
        ShadowLooper.idleMainLooper();
        assertEquals("没有安装未知应用的权限，无法更新", Screens.snackbar(list));
        assertEquals(null, startedDownload());
    }
}
