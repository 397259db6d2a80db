/*
 * Robolectric tests of the EPG search dialog, sharing the fields m and results that search fills.
 * search starts the main screen, opens the dialog, types the text and presses search. tap searches
 * "Film", clicks the first locked row whose action label matches, and enters 1234 in the PIN
 * dialog. Live and timeshift rows must play channel 7 and close the dialog, a row with an empty
 * label sets a reminder, and a two-letter query only shows a toast.
 */
package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.*;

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

    private void search(String text) {
        m = Host.startMain();
        MainScreen.select(m, R.id.nav_epg_search);
        View dialog = m.getSupportFragmentManager().findFragmentByTag("epg_search").requireView();
        ((EditText) dialog.findViewById(R.id.edt_epg_search)).setText(text);
        dialog.findViewById(R.id.btn_epg_search).performClick();
        // The results list stays set after search so tests can read rows again later.
        results = dialog.findViewById(R.id.recycler_epg_search);
        Host.idle();
    }

    /** "Film" is always on closed Cinema One: taps its first row (lock shown) with the label, gives the PIN. */
    private int tap(String label) {
        search("Film");
        // Runs until a row matches. The returned index lets a test look at the same row
        // afterwards.
        for (int i = 0; ; i++) {
            View row = MainScreen.row(results, i);
            if (row.findViewById(R.id.img_epg_search_is_lock).getVisibility() == View.VISIBLE
                    && label.contentEquals(((TextView) row.findViewById(R.id.txt_epg_search_action)).getText())) {
                row.performClick();
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_pin_enter)).setText("1234");
                return i;
            }
        }
    }

    private void played() {
        // Waits for playback to start, because the PIN check and the stream request are answered
        // through the main looper.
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
        // An empty action label marks a row whose click sets a reminder instead of playing.
        int i = tap("");
        assertTrue(Host.idleUntil(() -> RemindController.getRemindDataList().size() == 1));
        assertEquals(7, RemindController.getRemindDataList().get(0).getChannelId());
        // The same row index now shows the reminder icon.
        assertEquals(View.VISIBLE, MainScreen.row(results, i).findViewById(R.id.img_epg_search_has_reminder).getVisibility());
    }

    @Test
    public void shortTextRefused() {
        // Too short a query is refused before any search, leaving only the length error toast.
        search("Fi");
        assertEquals(m.getString(R.string.error_search_epg_length), ShadowToast.getTextOfLatestToast());
    }
}
