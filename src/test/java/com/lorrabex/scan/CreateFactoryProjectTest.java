/*
 * Tests creating a factory project from Home against a fake backend. EventBus upload events are
 * collected in uploadEvents, and results are checked in the stored project, the key file on
 * external storage and the screen Home opens. The tests cover a successful sky project, storage
 * that refuses the projects folder, the form checks in their order, the server's refusal of a
 * duplicate name, and a failed location lookup. DeviceUtils caches the device across tests, so
 * tearDown clears it.
 */
package com.lorrabex.scan;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorrabex.scan.event.FactoryAutoUploadEvent;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.CreateFactoryProjectActivity;
import com.lorrabex.scan.mvp.ui.activity.FactorySkyOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.HomeActivity;
import com.lorrabex.scan.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateFactoryProjectTest {
    private Application app;
    /**
     * The type of each FactoryAutoUploadEvent posted while the test runs, in arrival order.
     */
    private final List<Integer> uploadEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.setUpPhone();
        Backend.start();
        // Registering lets onUpload receive events; tearDown unregisters, or an old test instance
        // would go on collecting events from later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // DeviceUtils is a singleton that outlives the test's application
        DeviceUtils.getInstance().clearCachedDevice();
        Backend.stop();
    }

    /**
     * Found by the EventBus through this annotation even though the method is private.
     */
    @Subscriber
    private void onUpload(FactoryAutoUploadEvent event) {
        uploadEvents.add(event.type);
    }

    @Test
    public void skyProjectWithTheDeviceImeiIsCreatedAndHomeOpensIt() throws Exception {
        HomeActivity home = FactoryScreens.homeWithOwner();
        CreateFactoryProjectActivity create = FactoryScreens.openCreate(home);
        // Arguments are the name, the type's ordinal and the IMEI.
        FactoryScreens.fill(create, "一号厂房", ProjectType.PROJECT_TYPE_SKY.ordinal(), FactoryScreens.IMEI);
        FactoryScreens.click(create, R.id.btn_ok);
        // The create screen finishes only after the server accepts the project.
        Backend.waitFor(create::isFinishing);

        ShadowActivity created = shadowOf(create);
        // The result carries the new project's uid, which is then used to look the project up in
        // the local database.
        assertEquals(HomeActivity.CREATE_OK, created.getResultCode());
        long uid = created.getResultIntent().getLongExtra("uid", 0);
        FactoryProject project = new FactoryProjectDb().findProjectByUid(uid);
        assertEquals("一号厂房", project.getProjectName());
        assertEquals("models/" + uid + "/origin/", project.getPanoramaOriginOssUrl());
        File key = new File(Environment.getExternalStorageDirectory(), "AlpcerFactory/Projects/" + uid + "/aerialGPS.bin");
        assertEquals(key.getAbsolutePath(), project.getGnsskeyPath());
        // each digit character as its binary code, "8" = 111000, "6" = 110110, ...
        assertTrue(new String(Files.readAllBytes(key.toPath())).startsWith("111000110110110001110010"));
        // A new key file is not yet in cloud storage; the upload event checked below is what
        // should send it.
        assertFalse(project.getIsGnsskeyUploadedToOss());
        FactoryScreens.runUntil(() -> !uploadEvents.isEmpty());
        // The first event is type 6000.
        assertEquals(Integer.valueOf(6000), uploadEvents.get(0));

        // Home gets the create screen's result as Android would deliver it; it then opens the sky
        // operation screen for the new project's id and shows one row.
        shadowOf(home).receiveResult(new Intent(home, CreateFactoryProjectActivity.class), created.getResultCode(), created.getResultIntent());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FactorySkyOperationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals((long) project.getId(), opened.getLongExtra("projectId", 0));
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aKeyFileThatCannotBeWrittenLeavesNoProject() throws Exception {
        File projects = new File(Environment.getExternalStorageDirectory(), "AlpcerFactory/Projects");
        // Only the parent folder is created, so that a plain file can be written where the
        // projects folder should be.
        projects.getParentFile().mkdirs();
        // storage that takes no folders there
        Files.write(projects.toPath(), new byte[0]);
        HomeActivity home = FactoryScreens.homeWithOwner();
        CreateFactoryProjectActivity create = FactoryScreens.openCreate(home);
        FactoryScreens.fill(create, "一号厂房", ProjectType.PROJECT_TYPE_SKY.ordinal(), FactoryScreens.IMEI);
        FactoryScreens.click(create, R.id.btn_ok);

        // The failure appears as a snackbar on the create screen.
        Backend.waitFor(() -> app.getString(R.string.project_create_fail).equals(Screens.snackbar(create)));
        assertFalse(create.isFinishing());
        // Neither a project waiting for its key upload nor an upload event is left behind.
        assertTrue(new FactoryProjectDb().findGnsskeyNoUploadProjects().isEmpty());
        assertTrue(uploadEvents.isEmpty());
    }

    @Test
    public void createChecksNameTypeAndImeiAndShowsTheServerRefusal() throws Exception {
        HomeActivity home = FactoryScreens.homeWithOwner();
        CreateFactoryProjectActivity create = FactoryScreens.openCreate(home);

        // With an empty form, the name is checked first.
        FactoryScreens.click(create, R.id.btn_ok);
        assertEquals(app.getString(R.string.input_project_name), Screens.snackbar(create));

        // The padded name passes the name check, and type -1 means none is chosen, so the type
        // hint comes next.
        FactoryScreens.fill(create, "  二号厂房 ", -1, null);
        FactoryScreens.click(create, R.id.btn_ok);
        assertEquals(app.getString(R.string.project_type_hint), Screens.snackbar(create));

        // An IMEI other than FactoryScreens.IMEI is refused, and the message ends with the owner
        // in parentheses.
        FactoryScreens.fill(create, "二号厂房", ProjectType.PROJECT_TYPE_MASTER.ordinal(), "861234567890000");
        FactoryScreens.click(create, R.id.btn_ok);
        assertEquals(app.getString(R.string.imei_invalid) + "(" + FactoryScreens.OWNER + ")", Screens.snackbar(create));

        // A plan project with no IMEI is accepted and the screen finishes.
        FactoryScreens.fill(create, "二号厂房", ProjectType.PROJECT_TYPE_PLAN.ordinal(), null);
        FactoryScreens.click(create, R.id.btn_ok);
        Backend.waitFor(create::isFinishing);
        CreateFactoryProjectActivity again = FactoryScreens.openCreate(home);
        FactoryScreens.fill(again, "二号厂房", ProjectType.PROJECT_TYPE_PLAN.ordinal(), null);
        FactoryScreens.click(again, R.id.btn_ok);
        // The second create with the same name shows the server's refusal text and returns no
        // result to Home.
        Backend.waitFor(() -> "项目名称已存在".equals(Screens.snackbar(again)));
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getResultIntent());
    }

    @Test
    public void locationFailureShowsTheErrorInTheAddress() throws Exception {
        CreateFactoryProjectActivity create = FactoryScreens.openCreate(FactoryScreens.homeWithOwner());
        TextView gps = create.findViewById(R.id.tv_gps);
        // The address label stays empty until the location lookup ends; then it shows the error
        // string.
        FactoryScreens.runUntil(() -> gps.getText().length() > 0);
        assertEquals(app.getString(R.string.get_location_err), gps.getText().toString());
    }
}
