/*
 * Tests creating and editing scan projects from MainActivity's list against a fake backend. open
 * follows the list's started intents to a CreateProjectActivity, going through the site screen's
 * edit button when a project row was tapped. tapMember clicks a member by its shown name, and back
 * returns the finished screen's result to the list and waits for the reloaded row. Native graphics
 * mode lets the create screen be saved as a screenshot.
 */
package com.lorrabex.scan;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrabex.scan.mvp.ui.activity.CreateProjectActivity;
import com.lorrabex.scan.mvp.ui.activity.MainActivity;
import com.lorrabex.scan.mvp.ui.activity.SiteNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateProjectTest {

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /**
     * Skips queued intents until one for the create or site screen; it relies on such an intent
     * being queued, since running out would return null.
     */
    private static CreateProjectActivity open(MainActivity list) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        while (!CreateProjectActivity.class.getName().equals(intent.getComponent().getClassName())
                && !SiteNewActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(list).getNextStartedActivity();
        }
        // An intent for the site screen is followed through its edit button, which starts the
        // create screen.
        if (SiteNewActivity.class.getName().equals(intent.getComponent().getClassName())) {
            // an opened project shows its site screen, whose settings button edits the project
            Activity site = Robolectric.buildActivity(SiteNewActivity.class, intent).setup().get();
            site.findViewById(R.id.btn_edit_project).performClick();
            intent = shadowOf(site).getNextStartedActivity();
        }
        return Robolectric.buildActivity(CreateProjectActivity.class, intent).setup().get();
    }

    /** Taps the member row with this name in the member grid. */
    private static void tapMember(CreateProjectActivity screen, String name) {
        RecyclerView members = screen.findViewById(R.id.member_recycler);
        // Runs pending main-thread work so the member grid's rows are laid out before they are
        // searched.
        ShadowLooper.idleMainLooper();
        // Only rows currently attached as children are searched.
        for (int i = 0; i < members.getChildCount(); i++) {
            View row = members.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                row.findViewById(R.id.layout).performClick();
                return;
            }
        }
        // Fails the test when no visible row shows the name.
        throw new AssertionError("no member " + name);
    }

    /** Hands the closed screen's result back to the list, as Android does, and waits for the row to show this name. */
    private static void back(MainActivity list, CreateProjectActivity screen, int position, String name) throws Exception {
        assertTrue(screen.isFinishing());
        // The screen's own intent and a null data intent are handed back with its result code,
        // which is all the list needs to reload.
        shadowOf(list).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waits until the position exists, its holder is bound and the row shows the name.
        Backend.waitFor(() -> rows.getAdapter().getItemCount() > position && rows.findViewHolderForAdapterPosition(position) != null
                && name.equals(((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_project_name)).getText().toString()));
    }

    @Test
    public void addButtonCreatesAProjectWithMembersAndTheListReloads() throws Exception {
        MainActivity list = Screens.openScanProjects();
        list.findViewById(R.id.add_fab).performClick();
        CreateProjectActivity create = open(list);

        create.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        // Saving with no name only shows the empty-name message.
        assertEquals("工程名称不能为空", Screens.snackbar(create));

        ((EditText) create.findViewById(R.id.et_project_name)).setText(" 四号车间\n");
        create.findViewById(R.id.edit_member).performClick();
        RecyclerView members = create.findViewById(R.id.member_recycler);
        // The member grid loads three members from the server.
        Backend.waitFor(() -> members.getAdapter().getItemCount() == 3);
        tapMember(create, "李工");
        // After a member is picked, the first OK tap shows loop_recycler and the screen stays
        // open; a second tap saves and finishes.
        create.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, create.findViewById(R.id.loop_recycler).getVisibility());
        // Saved under target for viewing; only native graphics mode draws it.
        Screens.screenshot(create, "target/create-project.png");
        create.findViewById(R.id.ok_button).performClick();
        Backend.waitFor(create::isFinishing);

        // The new project appears at row 0.
        back(list, create, 0, "四号车间");
    }

    @Test
    public void anOpenedProjectIsEditedByItsCreatorOnly() throws Exception {
        MainActivity list = Screens.openScanProjects();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // 二号仓库 was made by 李工: 张工 may neither rename it, change its members nor save it
        Screens.projectRow(rows, 1).performClick();
        CreateProjectActivity other = open(list);
        // For a project made by someone else, the name field is disabled and both the member
        // button and OK only show a refusal.
        assertFalse(other.findViewById(R.id.et_project_name).isEnabled());
        other.findViewById(R.id.edit_member).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("只有创建者可以修改成员", Screens.snackbar(other));
        other.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("该用户没有修改此工程的权限", Screens.snackbar(other));
        // The refused screen stays open, so it is finished by hand before the next row is opened.
        other.finish();

        // 一号厂房 is 张工's: drop 李工 from its members, then rename it
        Screens.projectRow(rows, 2).performClick();
        CreateProjectActivity edit = open(list);
        RecyclerView members = edit.findViewById(R.id.member_recycler);
        // The project's two members are loaded before editing starts.
        Backend.waitFor(() -> members.getAdapter().getItemCount() == 2);
        edit.findViewById(R.id.edit_member).performClick();
        // In edit mode, tapping a listed member removes them; OK saves the change without closing
        // the screen.
        tapMember(edit, "李工");
        edit.findViewById(R.id.ok_button).performClick();
        Backend.waitFor(() -> "修改成功".equals(Screens.snackbar(edit)));
        // One member remains after the save.
        assertEquals(1, members.getAdapter().getItemCount());

        ((EditText) edit.findViewById(R.id.et_project_name)).setText("一号厂房(改)");
        edit.findViewById(R.id.ok_button).performClick();
        Backend.waitFor(edit::isFinishing);
        // A rename finishes the screen with result code 30.
        assertEquals(30, shadowOf(edit).getResultCode());
        back(list, edit, 2, "一号厂房(改)");
    }
}
