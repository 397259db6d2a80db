/*
 * Robolectric tests of the bookmarks list opened from the navigation menu. The first plays channel
 * 1, then a programme that has already ended, then channel 3, and expects a single bookmark that
 * replays channel 1 as a record. The second expects only a toast when nothing is saved.
 */
package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Test
    public void leavingRecordSavesBookmarkThatPlays() {
        MainActivity m = Host.startMain();
        MainScreen.play(m, 1);
        // Picks an EPG row that ended more than an hour ago, so it plays as a record rather than
        // live.
        MainScreen.play(m, MainScreen.epgRow(m, e -> e.getEndAsLongSeconds() < MainScreen.now() - 3600)::performClick);
        // Switching to channel 3 leaves the record, which is what saves the bookmark.
        MainScreen.play(m, 3);
        Host.idle();

        // Over the favourites the list hides their sort button until it closes.
        MainScreen.select(m, 0);
        MainScreen.select(m, R.id.nav_bookmarks);
        assertTrue(Host.idleUntil(() -> m.getSupportFragmentManager().findFragmentByTag("bookmarks") != null));
        assertFalse(MainScreen.item(m, R.id.action_sort).isVisible());
        RecyclerView list = m.getSupportFragmentManager().findFragmentByTag("bookmarks").requireView().findViewById(R.id.recycler_rp_fragment_item);
        // Only the record left at the switch is listed: live playback adds nothing.
        assertEquals(1, list.getAdapter().getItemCount());
        View bookmark = MainScreen.row(list, 0);
        MainScreen.play(m, bookmark::performClick);
        assertEquals(1, m.getPlayService().getPlayingChannelId());
        assertFalse(m.getPlayService().isLive());
        // Playing a bookmark closes the list, and with it the sort action of the favourites comes
        // back.
        assertNull(m.getSupportFragmentManager().findFragmentByTag("bookmarks"));
        assertTrue(MainScreen.item(m, R.id.action_sort).isVisible());
    }

    @Test
    public void emptyListOnlyToasts() {
        MainActivity m = Host.startMain();
        MainScreen.select(m, R.id.nav_bookmarks);
        assertTrue(Host.idleUntil(() -> m.getString(R.string.empty_list).equals(ShadowToast.getTextOfLatestToast())));
        // With no bookmarks the fragment is never added.
        assertNull(m.getSupportFragmentManager().findFragmentByTag("bookmarks"));
    }
}
