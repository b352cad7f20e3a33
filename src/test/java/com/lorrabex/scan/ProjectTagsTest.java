/*
 * Checks the tag editing path from the project settings. The settings row starts the tags screen
 * for a result; that screen lists the categories the user's menus allow and a chosen category's
 * tags, and finishing hands the picked tags back to the settings screen and saves them on the
 * server. openTags and texts are static so other tests can reuse them, and text() finds the first
 * text inside a list row. setUp opens the same settings screen ProjectContactSettingTest uses,
 * from its data and project.
 */
package com.lorrabex.scan;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrabex.scan.mvp.ui.activity.FactoryProjectSettingActivity;
import com.lorrabex.scan.mvp.ui.activity.ProjectEditTagsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tags: the categories the user's menus allow, a category's tags, and saving them back to the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProjectTagsTest {
    private FactoryProjectSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        Backend.start(ProjectContactSettingTest.DATA);
        settings = Screens.openProjectSettings("13800000009", "settings9", ProjectContactSettingTest.project());
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    /** Opens the tags screen from the settings' ll_project_label, once its categories are shown. */
    static ProjectEditTagsActivity openTags(Activity settings) throws Exception {
        settings.findViewById(R.id.ll_project_label).performClick();
        // The intent is peeked without consuming it, and the tags screen is built from it because
        // Robolectric does not launch started activities.
        Intent intent = shadowOf(settings).peekNextStartedActivityForResult().intent;
        ProjectEditTagsActivity tags = Robolectric.buildActivity(ProjectEditTagsActivity.class, intent).setup().get();
        RecyclerView categories = tags.findViewById(R.id.categories_recyclerview);
        // Returns only once the categories have loaded from the backend, so callers can index rows
        // at once.
        Backend.waitFor(() -> categories.getChildCount() > 0);
        return tags;
    }

    /**
     * Only the rows the list has attached count, in on-screen order.
     */
    static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i)));
        }
        return texts;
    }

    /**
     * Depth-first: returns the first TextView's text found under the view, or null when there is
     * none.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Checking for ViewGroup in the loop condition makes a view with no text and no children
        // return null at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void aTagOfAnAllowedCategoryIsSavedAndShownInTheSettings() throws Exception {
        TextView shown = settings.findViewById(R.id.tv_tags);
        // Each tag is followed by a space, so a single tag reads "厂房 ".
        Backend.waitFor(() -> "厂房 ".equals(shown.getText().toString()));
        ProjectEditTagsActivity tags = openTags(settings);

        // menus 26 and 23 allow the hotel and the renting categories, and nothing else
        RecyclerView categories = tags.findViewById(R.id.categories_recyclerview);
        assertEquals(List.of("酒店民宿", "房屋租赁"), texts(categories));
        categories.getChildAt(0).performClick();
        RecyclerView tagList = tags.findViewById(R.id.tags_recyclerview);
        Backend.waitFor(() -> texts(tagList).equals(List.of("海景房", "亲子")));
        tagList.getChildAt(0).performClick();
        tags.findViewById(R.id.tv_finish).performClick();
        Backend.waitFor(tags::isFinishing);

        // The finished tags screen returns result code 104, which the settings screen receives
        // through returnResult.
        assertEquals(104, shadowOf(tags).getResultCode());
        Screens.returnResult(settings, tags);
        // The picked tag is appended after the existing one, with the same trailing space.
        assertEquals("厂房 海景房 ", shown.getText().toString());
        assertEquals("厂房 海景房 ", openTagsAgainAndBack());
    }

    /** The saved tags are the server's: a new settings screen shows them. */
    private String openTagsAgainAndBack() throws Exception {
        // A new settings screen from the same intent loads the tags again from the server.
        FactoryProjectSettingActivity again = Robolectric.buildActivity(FactoryProjectSettingActivity.class, settings.getIntent()).setup().get();
        TextView shown = again.findViewById(R.id.tv_tags);
        // Waits for any text at all, since the tags arrive asynchronously.
        Backend.waitFor(() -> shown.getText().length() > 0);
        return shown.getText().toString();
    }
}
