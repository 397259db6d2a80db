package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.model.EpgItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Test
    public void leavingRecordSavesBookmarkThatPlays() {
        MainActivity m = Steps.start();
        Steps.play(m, () -> m.getPlayService().playLive(1));
        int i = Steps.epgIndex(m, e -> e.getEndAsLongSeconds() < Steps.now() - 3600);
        EpgItem record = m.getPlayService().getPlaying().getEpgItemList().get(i);
        View row = Steps.row(m.getPlayerStandardView().getRecyclerEpg(), i);
        Steps.play(m, () -> row.findViewById(R.id.constr_epg_program).performClick());
        assertFalse(m.getPlayService().isLive());
        Steps.play(m, () -> m.getPlayService().playLive(3));
        Host.idle();

        shadowOf(m).clickMenuItem(R.id.nav_bookmarks);
        assertTrue(Host.idleUntil(() -> m.getSupportFragmentManager().findFragmentByTag("bookmarks") != null));
        RecyclerView list = m.getSupportFragmentManager().findFragmentByTag("bookmarks").requireView().findViewById(R.id.recycler_rp_fragment_item);
        assertEquals(1, list.getAdapter().getItemCount());
        View bookmark = Steps.row(list, 0);
        assertEquals(record.getTitle().replace("*", ""), ((TextView) bookmark.findViewById(R.id.txt_rp_name)).getText().toString());
        Steps.play(m, () -> bookmark.performClick());
        assertEquals(1, m.getPlayService().getPlayingChannelId());
        assertFalse(m.getPlayService().isLive());
        assertNull(m.getSupportFragmentManager().findFragmentByTag("bookmarks"));
    }

    @Test
    public void emptyListOnlyToasts() {
        MainActivity m = Steps.start();
        shadowOf(m).clickMenuItem(R.id.nav_bookmarks);
        assertTrue(Host.idleUntil(() -> m.getString(R.string.empty_list).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(m.getSupportFragmentManager().findFragmentByTag("bookmarks"));
    }
}
