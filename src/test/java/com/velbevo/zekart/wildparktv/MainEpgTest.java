package com.velbevo.zekart.wildparktv;

import static com.velbevo.zekart.wildparktv.MainScreen.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.utility.RemindController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

/** The EPG of the playing channel, timeshift, bookmarks and the EPG search. */
@RunWith(RobolectricTestRunner.class)
public class MainEpgTest {

    private static final Predicate<EpgItem> PAST = e -> e.getEndAsLongMillis() < System.currentTimeMillis() - 3 * 3600 * 1000L;

    private static View epgRow(MainActivity m, Predicate<EpgItem> which) {
        return Steps.row(m.getPlayerStandardView().getRecyclerEpg(), Steps.epgIndex(m, which));
    }

    private static void playRecord(MainActivity m) {
        MainScreen.play(m, 1);
        View row = epgRow(m, PAST);
        Steps.play(m, row::performClick);
    }

    /** Opens the EPG search, searches the text and returns the dialog. */
    private static Dialog search(MainActivity m, String text) {
        select(m, R.id.nav_epg_search);
        Dialog dialog = ((DialogFragment) m.getSupportFragmentManager().findFragmentByTag("epg_search")).getDialog();
        ((EditText) dialog.findViewById(R.id.edt_epg_search)).setText(text);
        dialog.findViewById(R.id.btn_epg_search).performClick();
        RecyclerView results = dialog.findViewById(R.id.recycler_epg_search);
        Host.idleUntil(() -> results.getAdapter() != null);
        return dialog;
    }

    /** Taps the first search result with this action label ("" for a future programme). */
    private static void tapResult(Dialog dialog, String action) {
        RecyclerView results = dialog.findViewById(R.id.recycler_epg_search);
        for (int i = 0; ; i++) {
            View row = Steps.row(results, i);
            if (((TextView) row.findViewById(R.id.txt_epg_search_action)).getText().toString().equals(action)) {
                row.performClick();
                return;
            }
        }
    }

    @Test
    public void epgHasDayTabsAndProgrammeDescriptions() {
        MainActivity m = Steps.start();
        MainScreen.play(m, 1);
        TabLayout days = m.getPlayerStandardView().getTabLayoutEpgDates();
        assertEquals(6, days.getTabCount());
        assertEquals(2, days.getSelectedTabPosition());
        epgRow(m, e -> e.getTitle().equals("News*")).findViewById(R.id.btn_program_description).performClick();
        Host.idle();
        assertTrue(MainScreen.dialogTexts().contains("The main events of the day at home and abroad."));
    }

    @Test
    public void timeshiftFromTheEpgStepsThirtySecondsAndChangesProgramme() {
        MainActivity m = Steps.start();
        playRecord(m);
        assertFalse(m.getPlayService().isLive());
        assertEquals(View.VISIBLE, m.findViewById(R.id.cnstr_steps).getVisibility());
        TextView hint = m.findViewById(R.id.txt_action_hint);
        m.findViewById(R.id.btn_step_forward).performClick();
        assertEquals(m.getString(R.string.player_step_forward), hint.getText().toString());
        m.findViewById(R.id.btn_step_back).performClick();
        assertEquals(m.getString(R.string.player_step_back), hint.getText().toString());

        TextView programme = m.findViewById(R.id.txt_player_now);
        String first = programme.getText().toString();
        Steps.play(m, () -> m.findViewById(R.id.btn_next_program).performClick());
        assertNotEquals(first, programme.getText().toString());
        Steps.play(m, () -> m.findViewById(R.id.btn_prev_program).performClick());
        assertEquals(first, programme.getText().toString());
    }

    @Test
    public void leavingARecordSavesABookmarkThatIsListedAndPlayed() {
        MainActivity m = Steps.start();
        playRecord(m);
        m.findViewById(R.id.btn_scale_close_player).performClick();
        MainScreen.later(1000);
        select(m, R.id.nav_bookmarks);
        Dialog bookmarks = ((DialogFragment) m.getSupportFragmentManager().findFragmentByTag("bookmarks")).getDialog();
        RecyclerView rows = bookmarks.findViewById(R.id.recycler_rp_fragment_item);
        assertEquals(1, rows.getAdapter().getItemCount());
        Steps.play(m, () -> Steps.row(rows, 0).performClick());
        assertFalse(m.getPlayService().isLive());
        assertEquals(1, m.getPlayService().getPlayingChannelId());
    }

    @Test
    public void epgSearchPlaysLiveAndTimeshiftAndSetsAReminder() {
        MainActivity m = Steps.start();
        MainScreen.play(m, 1);
        String onAir = m.getPlayService().getPlaying().getLiveProgram().getTitle().replace("*", "");
        MainScreen.play(m, 2);

        Dialog dialog = search(m, onAir);
        Steps.play(m, () -> tapResult(dialog, "live"));
        assertFalse(dialog.isShowing());
        assertEquals(1, m.getPlayService().getPlayingChannelId());
        assertTrue(m.getPlayService().isLive());

        Steps.play(m, () -> tapResult(search(m, onAir), "timeshift"));
        assertFalse(m.getPlayService().isLive());

        tapResult(search(m, onAir), "");
        assertTrue(Host.idleUntil(() -> RemindController.getRemindDataList().size() == 1));
    }
}
