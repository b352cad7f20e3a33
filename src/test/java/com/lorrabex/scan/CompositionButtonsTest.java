/*
 * Checks that btn_project_setting on the composition screen starts the project-settings activity
 * for the stored project and passes along its id.
 */
package com.lorrabex.scan;

import android.content.Intent;

import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.ui.activity.CompositionOperationActivity;
import com.lorrabex.scan.mvp.ui.activity.FactoryProjectSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The composition screen's btn_project_setting. */
@RunWith(RobolectricTestRunner.class)
public class CompositionButtonsTest {
    private FactoryProject project;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(CompositionScreens.DATA);
        project = CompositionScreens.storeProject();
    }

    @After
    public void tearDown() throws Exception {
        CompositionScreens.close();
        Backend.stop();
    }

    @Test
    public void projectSettingOpensTheProjectsSettings() throws Exception {
        CompositionOperationActivity screen = CompositionScreens.open(project);
        FactoryScreens.click(screen, R.id.btn_project_setting);
        // The started intent is inspected rather than run. Its component must be the settings
        // activity and its projectId extra the project's id.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FactoryProjectSettingActivity.class.getName(), next.getComponent().getClassName());
        // The cast selects assertEquals(long, long). The default of 0 would only appear if the
        // extra were missing.
        assertEquals((long) project.getId(), next.getLongExtra("projectId", 0));
    }
}
