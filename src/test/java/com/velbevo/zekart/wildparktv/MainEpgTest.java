package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.velbevo.zekart.wildparktv.model.EpgItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

/** The EPG of the playing channel and timeshift from it. */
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

    @Test
    public void epgHasDayTabsAndProgrammeDescriptions() {
        MainActivity m = Host.startMain();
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
        MainActivity m = Host.startMain();
        playRecord(m);
        assertFalse(m.getPlayService().isLive());
        assertEquals(View.VISIBLE, m.findViewById(R.id.cnstr_steps).getVisibility());
        TextView hint = m.findViewById(R.id.txt_action_hint);
        m.findViewById(R.id.btn_step_forward).performClick();
        assertEquals(m.getString(R.string.player_step_forward), hint.getText().toString());
        m.findViewById(R.id.btn_step_back).performClick();
        assertEquals(m.getString(R.string.player_step_back), hint.getText().toString());

        // The OSD shows the EPG title (a "*" marks a description) or the play answer's title.
        TextView programme = m.findViewById(R.id.txt_player_now);
        String first = programme.getText().toString().replace("*", "");
        m.findViewById(R.id.btn_next_program).performClick();
        assertTrue(Host.idleUntil(() -> !programme.getText().toString().replace("*", "").equals(first)));
        m.findViewById(R.id.btn_prev_program).performClick();
        assertTrue(Host.idleUntil(() -> programme.getText().toString().replace("*", "").equals(first)));
    }
}
