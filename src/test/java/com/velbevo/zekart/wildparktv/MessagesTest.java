/*
 * Tests the lists shown in the channel grid in place of a category: Top 10, ordered by play count,
 * and the messages, newest first, with a detail dialog. A message can also be announced through a
 * keep-alive.
 */
package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Top 10 and the messages: lists that CategoryView shows in place of a category. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private MainActivity m;
    /**
     * Set by open() and read by the row lookups that follow it.
     */
    private RecyclerView list;

    /** Opens the list from the menu; checks its title and length. */
    private void open(int item, int title, int length) {
        MainScreen.select(m, item);
        list = m.findViewById(R.id.recycler_channel);
        TextView name = m.findViewById(R.id.txt_category_name);
        // Waits until the title matches, since the list may load after the menu click.
        assertTrue(Host.idleUntil(() -> m.getString(title).contentEquals(name.getText())));
        assertEquals(length, list.getAdapter().getItemCount());
    }

    private static String detailTitle() {
        // Waits until an alert dialog exists before reading its title.
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void top10ListsPlayedChannelsMostPlayedFirst() {
        m = Host.startMain();
        // Channel 1 plays twice and channel 3 once, so the list has two rows, with channel 3
        // second.
        for (int id : new int[]{1, 3, 1}) MainScreen.play(m, id);
        open(R.id.nav_top10, R.string.additionally_most_popular, 2);
        MainScreen.play(m, MainScreen.row(list, 1)::performClick);
        assertEquals(3, m.getPlayService().getPlayingChannelId());
    }

    @Test
    public void listNewestFirstAndDetail() {
        m = Host.startMain();
        open(R.id.nav_messages, R.string.additionally_messages, 3);
        MainScreen.row(list, 0).performClick();
        assertEquals("Maintenance", detailTitle());
    }

    @Test
    public void hotMessageButtonShowsNewMessage() {
        m = Host.startMain();
        // The keep-alive answer carries new_message=2, which shows the hot-message button.
        MainScreen.keepAlive(m, "new_message=2");
        View button = m.findViewById(R.id.btn_hot_message);
        assertTrue(Host.idleUntil(() -> button.getVisibility() == View.VISIBLE));
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        assertEquals("New channels", detailTitle());
    }
}
