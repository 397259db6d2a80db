package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
        Steps.play(m, () -> m.getPlayService().playLive(1));
        int i = Steps.epgIndex(m, e -> e.getEndAsLongSeconds() < Steps.now() - 3600);
        Steps.play(m, Steps.row(m.getPlayerStandardView().getRecyclerEpg(), i)::performClick);
        Steps.play(m, () -> m.getPlayService().playLive(3));
        Host.idle();

        shadowOf(m).clickMenuItem(R.id.nav_bookmarks);
        assertTrue(Host.idleUntil(() -> m.getSupportFragmentManager().findFragmentByTag("bookmarks") != null));
        RecyclerView list = m.getSupportFragmentManager().findFragmentByTag("bookmarks").requireView().findViewById(R.id.recycler_rp_fragment_item);
        assertEquals(1, list.getAdapter().getItemCount());
        View bookmark = Steps.row(list, 0);
        Steps.play(m, bookmark::performClick);
        assertEquals(1, m.getPlayService().getPlayingChannelId());
        assertFalse(m.getPlayService().isLive());
        assertNull(m.getSupportFragmentManager().findFragmentByTag("bookmarks"));
    }

    @Test
    public void emptyListOnlyToasts() {
        MainActivity m = Host.startMain();
        shadowOf(m).clickMenuItem(R.id.nav_bookmarks);
        assertTrue(Host.idleUntil(() -> m.getString(R.string.empty_list).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(m.getSupportFragmentManager().findFragmentByTag("bookmarks"));
    }
}
