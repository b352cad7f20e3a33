/*
 * Drives the scene-correlation screen, reached through the project settings of
 * ProjectContactSettingTest's project with its backend data, logged in as 13800000009. The test
 * waits for the one listed scene, then opens AddCorrelatedSceneActivity for a result and picks the
 * only model offered. That result is handed back, and the list must grow to two. Deleting row 0
 * with confirmation must then leave only the added model.
 */
package com.lorrabex.scan;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.lorrabex.scan.mvp.ui.activity.AddCorrelatedSceneActivity;
import com.lorrabex.scan.mvp.ui.activity.FactoryProjectSettingActivity;
import com.lorrabex.scan.mvp.ui.activity.SceneCorrelationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Scene correlation: the model's scenes, adding one of the user's other models, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class SceneCorrelationTest {
    /**
     * Built in setUp from the intent the settings screen started when tv_scene_correlation_setting
     * was tapped.
     */
    private SceneCorrelationActivity scenes;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(ProjectContactSettingTest.DATA);
        FactoryProjectSettingActivity settings = Screens.openProjectSettings("13800000009", "settings9", ProjectContactSettingTest.project());
        settings.findViewById(R.id.tv_scene_correlation_setting).performClick();
        // The tap only records an intent; building the activity from it is what actually opens the
        // screen.
        scenes = Robolectric.buildActivity(SceneCorrelationActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void anotherModelOfTheUserIsAddedAndAListedSceneDeleted() throws Exception {
        RecyclerView list = scenes.findViewById(R.id.recyclerView);
        // The scenes load asynchronously, so the row texts are polled until they are exactly the
        // one existing scene.
        Backend.waitFor(() -> ProjectTagsTest.texts(list).equals(List.of("三号车间")));

        scenes.findViewById(R.id.tv_add).performClick();
        AddCorrelatedSceneActivity add = Robolectric.buildActivity(AddCorrelatedSceneActivity.class,
                shadowOf(scenes).peekNextStartedActivityForResult().intent).setup().get();
        ListView models = add.findViewById(R.id.list_models);
        // the user's models that are not linked yet; another user's model is not offered
        Backend.waitFor(() -> models.getCount() == 1 && "二号仓库".equals(models.getItemAtPosition(0)));
        shadowOf(models).performItemClick(0);
        // Picking a model finishes the add screen; its result code and intent are then passed back
        // to the scenes screen.
        Backend.waitFor(add::isFinishing);
        Screens.returnResult(scenes, add);
        Backend.waitFor(() -> ProjectTagsTest.texts(list).equals(List.of("三号车间", "二号仓库")));

        ShadowLooper.idleMainLooper();
        // Row 0 is 三号车间, the scene listed at first; its delete only takes effect after the
        // dialog's positive button.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> ProjectTagsTest.texts(list).equals(List.of("二号仓库")));
        // Besides the texts, the adapter count confirms exactly one entry is left.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
