/*
 * Robolectric test of choosing background music on a project's settings screen. The song list
 * loads in pages of 20 with a load-more footer, a search narrows it, and tapping a song previews
 * it through the media player. Confirming a song's check binds it to project 5001 in the local
 * database. Media info for each preview is produced by opening the player's data source URL and
 * reading every byte, so bytesPlayed records how much that URL served.
 */
package com.lorrabex.scan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrabex.scan.greendao.FactoryProjectDb;
import com.lorrabex.scan.mvp.ui.activity.FactoryProjectSettingActivity;
import com.lorrabex.scan.utils.MediaPlayUtils.AudioPlayer;
import com.lorrabex.scan.utils.MediaPlayUtils.ManagedMediaPlayer;
import com.mancj.materialsearchbar.MaterialSearchBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Background music: the song list with search and paging, preview through the caching proxy, and binding a song. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicTest {
    private FactoryProjectSettingActivity settings;
    private int bytesPlayed;

    @Before
    public void setUp() throws Exception {
        Screens.setUpPhone();
        // the phone's player reads the whole song from the url it is given
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            // Reads the private dataSource field of Robolectric's DataSource to get the URL the
            // app handed to the player.
            try (InputStream in = new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openStream()) {
                bytesPlayed = in.readAllBytes().length;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Reports a 1000 ms song with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        Backend.start(ProjectContactSettingTest.DATA);
        settings = Screens.openProjectSettings("13800000009", "settings9", ProjectContactSettingTest.project());
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    @Test
    public void songsArePagedSearchedPreviewedAndOneIsBound() throws Exception {
        settings.findViewById(R.id.ll_background_music).performClick();
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // 23 songs: the first page holds 20, scrolling to the footer loads the rest
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        // The 23 songs plus the footer row make 24 items.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 24);

        MaterialSearchBar search = settings.findViewById(R.id.search_bar);
        EditText edit = (EditText) search.getChildAt(1);
        edit.setText("晨曲 1");
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Seven rows remain after the search; the next wait also checks the first six titles, in
        // order, before row 1 is tapped.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(0);
        Backend.waitFor(() -> ProjectTagsTest.texts(list).size() == 7 && ProjectTagsTest.texts(list).subList(0, 6)
                .equals(java.util.List.of("晨曲 1", "晨曲 11", "晨曲 13", "晨曲 15", "晨曲 17", "晨曲 19")));

        // Row 1 holds 晨曲 11; this tap starts its preview, and the second tap, after the looper has
        // run, pauses it.
        list.getChildAt(1).findViewById(R.id.rl_body).performClick();
        Backend.waitFor(() -> AudioPlayer.getInstance().getStatus() == ManagedMediaPlayer.Status.STARTED);
        // The full size of the served file, showing the player's URL delivered the whole song.
        assertEquals(16044, bytesPlayed);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        list.getChildAt(1).findViewById(R.id.rl_body).performClick();
        assertEquals(ManagedMediaPlayer.Status.PAUSED, AudioPlayer.getInstance().getStatus());

        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        list.getChildAt(1).findViewById(R.id.iv_check).performClick();
        // Confirming saves the choice; the wait checks the label, then the database row holds uid
        // 7011 and the bgm11.wav URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_comfirm).performClick();
        Backend.waitFor(() -> "晨曲 11".equals(((TextView) settings.findViewById(R.id.tv_background_music)).getText().toString()));
        assertEquals(7011L, new FactoryProjectDb().findProjectByUid(5001L).getBgmUid());
        assertTrue(new FactoryProjectDb().findProjectByUid(5001L).getBgmResourceUrl().endsWith("/bgm/file/bgm11.wav"));
    }

    @Test
    public void aFailedNextPageOffersARetry() throws Exception {
        settings.findViewById(R.id.ll_background_music).performClick();
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 21);
        // the backend can't be reached when the footer asks for the second page
        Backend.halt();
        // Scrolling to the footer makes it ask the halted backend for page two; the wait ends when
        // the footer offers a retry.
        list.scrollToPosition(20);
        Backend.waitFor(() -> {
            View footer = list.getLayoutManager().findViewByPosition(20);
            return footer != null && "加载失败，点击重试".equals(((TextView) footer.findViewById(R.id.tv_load_more)).getText().toString());
        });
    }
}
