package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.utility.RemindController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EpgSearchTest {
    private MainActivity m;
    private RecyclerView results;

    /** Opens the search from the menu and searches the text. */
    private void search(String text) {
        m = Steps.start();
        shadowOf(m).clickMenuItem(R.id.nav_epg_search);
        Host.idle();
        View dialog = m.getSupportFragmentManager().findFragmentByTag("epg_search").requireView();
        ((EditText) dialog.findViewById(R.id.edt_epg_search)).setText(text);
        dialog.findViewById(R.id.btn_epg_search).performClick();
        results = dialog.findViewById(R.id.recycler_epg_search);
        Host.idle();
    }

    /**
     * Searches "Film" (always on air on Cinema One, a closed channel: the lock icon marks its rows) and taps
     * its first row with the action label, then gives the PIN that closed channels ask first.
     */
    private int tap(String label) {
        search("Film");
        for (int i = 0; ; i++) {
            View row = Steps.row(results, i);
            if (row.findViewById(R.id.img_epg_search_is_lock).getVisibility() == View.VISIBLE
                    && label.contentEquals(((TextView) row.findViewById(R.id.txt_epg_search_action)).getText())) {
                row.performClick();
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_pin_enter)).setText("1234");
                return i;
            }
        }
    }

    /** Waits until the tapped channel plays; the search has closed. */
    private void played() {
        assertTrue(Host.idleUntil(() -> !m.getPlayerController().isStopped()));
        assertEquals(7, m.getPlayService().getPlayingChannelId());
        assertNull(m.getSupportFragmentManager().findFragmentByTag("epg_search"));
    }

    @Test
    public void livePlaysChannel() {
        tap("live");
        played();
        assertTrue(m.getPlayService().isLive());
    }

    @Test
    public void timeshiftPlaysRecord() {
        tap("timeshift");
        played();
        assertFalse(m.getPlayService().isLive());
    }

    @Test
    public void reminderSetsReminder() {
        int i = tap("");
        assertTrue(Host.idleUntil(() -> RemindController.getRemindDataList().size() == 1));
        assertEquals(7, RemindController.getRemindDataList().get(0).getChannelId());
        assertEquals(View.VISIBLE, Steps.row(results, i).findViewById(R.id.img_epg_search_has_reminder).getVisibility());
    }

    @Test
    public void shortQueryRefused() {
        search("Fi");
        assertEquals(m.getString(R.string.error_search_epg_length), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingFound() {
        search("Zzz");
        assertTrue(Host.idleUntil(() -> m.getString(R.string.search_epg_no_data).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(results.getAdapter());
    }
}
