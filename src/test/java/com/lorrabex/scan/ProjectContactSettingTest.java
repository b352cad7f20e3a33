/*
 * Exercises the project settings screen's phone number, description and opened and online switches
 * against the backend data in project_settings.json. setUp signs in as the seed user and opens the
 * settings for project(); enter() clicks a row, types into the dialog that row opens and confirms
 * it. Saving is asynchronous, so the tests wait on stored(), which re-reads the project row each
 * time, before checking the shown text. ProjectTagsTest reuses DATA and project() to open the same
 * screen.
 */
package com.lorrabex.scan;

import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.greendao.entity.FactoryProject;
import com.lorrabex.scan.mvp.model.entity.ProjectType;
import com.lorrabex.scan.mvp.ui.activity.FactoryProjectSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Contact phone, description and the opened and online switches of the project settings. */
@RunWith(RobolectricTestRunner.class)
public class ProjectContactSettingTest {
    /**
     * Shared with ProjectTagsTest, whose setup loads the same data.
     */
    static final String DATA = "src/test/resources/project_settings.json";
    private FactoryProjectSettingActivity settings;

    /** The user's model 5001, stored on the phone as a simplified factory project. */
    static FactoryProject project() {
        // Uid 5001 must match the user's model in the backend data, or the screen's server calls
        // would not find the project.
        FactoryProject project = new FactoryProject();
        project.setUid(5001L);
        project.setProjectName("一号厂房");
        // The type is stored as the enum's ordinal, so reordering ProjectType changes the stored
        // value.
        project.setProjectType(ProjectType.PROJECT_TYPE_SIMPLIFIED.ordinal());
        return project;
    }

    static FactoryProject stored() {
        // A fresh read on each call, so waits see rows the screen updates later.
        return new FactoryProjectDb().findProjectByUid(5001L);
    }

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(DATA);
        settings = Screens.openProjectSettings("13800000009", "settings9", project());
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * Assumes the latest dialog is the one the clicked row opened and that it has an input field.
     */
    private void enter(int row, String text) {
        settings.findViewById(row).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void contactDescriptionAndOpenedAreSavedOnTheServerAndTheProject() throws Exception {
        // The starting description comes from the server data, before any edit is made.
        assertEquals("旧的描述", ((TextView) settings.findViewById(R.id.tv_project_description)).getText().toString());

        enter(R.id.ll_phone_num, "13912345678");
        // Each save is awaited before the next edit, so the edits reach the server one after
        // another.
        Backend.waitFor(() -> "13912345678".equals(stored().getPhoneNum()));
        enter(R.id.ll_project_description, "新的描述");
        Backend.waitFor(() -> "新的描述".equals(stored().getProjectDescription()));
        ((Switch) settings.findViewById(R.id.switch_project_opened)).performClick();
        Backend.waitFor(() -> stored().getIsOpened());

        assertEquals("13912345678", ((TextView) settings.findViewById(R.id.tv_phone_num)).getText().toString());
        assertEquals("新的描述", ((TextView) settings.findViewById(R.id.tv_project_description)).getText().toString());
        Screens.screenshot(settings, "target/project-settings.png");
    }

    @Test
    public void aShortNumberIsRefusedAndARefusedSwitchFlipsBack() throws Exception {
        enter(R.id.ll_phone_num, "1391234");
        // A seven-digit number is refused with the edit_error snackbar, and nothing is saved.
        Backend.waitFor(() -> settings.getString(R.string.edit_error).equals(Screens.snackbar(settings)));
        // The seed project has no number, so the refused entry leaves it null.
        assertNull(stored().getPhoneNum());

        // the model is not solved yet, so the server refuses to put it online
        Switch online = settings.findViewById(R.id.switch_project_online);
        online.performClick();
        Backend.waitFor(() -> "模型未解算完成，不能上线".equals(Screens.snackbar(settings)));
        // The server's refusal flips the switch back, and the stored flag stays false.
        assertFalse(online.isChecked());
        assertFalse(stored().getIsOnline());
        online.performClick();
        // The refused switch stays usable: a local click still checks it.
        assertTrue(online.isChecked());
    }

    @Test
    public void anEmptyEntryClearsTheNumber() throws Exception {
        enter(R.id.ll_phone_num, "13912345678");
        Backend.waitFor(() -> "13912345678".equals(stored().getPhoneNum()));

        settings.findViewById(R.id.ll_phone_num).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("");
        // OK stays usable on an empty entry
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // An empty entry clears the number to null rather than storing "".
        Backend.waitFor(() -> stored().getPhoneNum() == null);
    }
}
