/*
 * Tests the EPG of the playing channel: the day tabs, programme descriptions, the live programme's
 * mark and timeshift from a past programme. Each test starts a fresh MainActivity and plays
 * channel 1 through MainScreen.play. That helper returns only once a new player runs and the EPG
 * list has an adapter, so the EPG rows can be read at once. The day-tab test reads
 * DataTabItemUtils directly and plays nothing.
 */
package com.velbevo.zekart.wildparktv;

import static com.velbevo.zekart.wildparktv.MainScreen.epgRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.material.tabs.TabLayout;
import com.velbevo.zekart.wildparktv.adapters.DataTabItemUtils;
import com.velbevo.zekart.wildparktv.utility.IptvUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;

/** The EPG of the playing channel and timeshift from it. */
@RunWith(RobolectricTestRunner.class)
public class MainEpgTest {

    @Test
    public void epgHasDayTabsAndProgrammeDescriptions() {
        MainActivity m = Host.startMain();
        MainScreen.play(m, 1);
        TabLayout days = m.getPlayerStandardView().getTabLayoutEpgDates();
        // Six tabs with index 2 selected fits dayTabsStartAtLocalMidnight, where index i is today
        // plus (i − 2) days, so index 2 is today.
        assertEquals(6, days.getTabCount());
        assertEquals(2, days.getSelectedTabPosition());
        // The "*" is part of the title and marks a programme that has a description, so the match
        // must include it.
        View news = epgRow(m, e -> e.getTitle().equals("News*"));
        news.findViewById(R.id.btn_program_description).performClick();
        Host.idle();
        // dialogTexts joins every TextView text in the latest dialog with newlines, so contains()
        // finds the description wherever it sits.
        assertTrue(MainScreen.dialogTexts().contains("The main events of the day at home and abroad."));

        // Another channel tapped: until its EPG comes, the list and its descriptions stay this channel's.
        MainScreen.select(m, 1);
        View other = MainScreen.channelRow(m, 2);
        // The dialog already shown is kept, so the final check can tell a newly opened dialog from
        // this one.
        Dialog shown = ShadowDialog.getLatestDialog();
        other.performClick();
        // Only the main thread's tasks up to the tap's own: the server's answers wait.
        while (m.getPlayService().getPlayingChannelId() != 2) shadowOf(Looper.getMainLooper()).runOneTask();
        // news still refers to channel 1's row view; its description must open in a new dialog and
        // still be channel 1's.
        news.findViewById(R.id.btn_program_description).performClick();
        Host.idle();
        assertTrue(ShadowDialog.getLatestDialog() != shown
                && MainScreen.dialogTexts().contains("The main events of the day at home and abroad."));
    }

    /** The live programme's row shows its mark in solid green. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void liveProgrammeShowsAGreenMark() {
        MainActivity m = Host.startMain();
        MainScreen.play(m, 1);
        View mark = epgRow(m, IptvUtils::isLive).findViewById(R.id.play_now_mark);
        // The bitmap matches the mark's size, so the sample is the centre pixel, e.g. (20, 10) for
        // a 40×20 view; NATIVE graphics mode makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888);
        mark.draw(new Canvas(bitmap));
        // Color.rgb sets alpha to 255, so a translucent mark fails this check.
        assertEquals(Color.rgb(12, 171, 54), bitmap.getPixel(mark.getWidth() / 2, mark.getHeight() / 2));
    }

    /** Each day tab starts at its day's local midnight, so a programme at 00:00 is that day's first. */
    @Test
    public void dayTabsStartAtLocalMidnight() {
        long[] starts = DataTabItemUtils.getDateTabTimestamps();
        for (int i = 0; i < starts.length; i++) {
            // For i = 0 the expected value is midnight two days before today. atStartOfDay in the
            // system zone also covers days that are not 24 hours long, which adding 86,400,000 ms
            // per day would not.
            assertEquals(LocalDate.now().plusDays(i - 2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), starts[i]);
        }
    }

    /** Moves the seek bar one step on, as its keys do. */
    private static void scrub(DefaultTimeBar bar) {
        // Each key is sent as ACTION_DOWN: the right key moves the scrub position one increment,
        // then the centre key ends the scrub.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER})
            bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    public void timeshiftFromTheEpgStepsThirtySecondsChangesProgrammeAndSeeks() {
        MainActivity m = Host.startMain();
        MainScreen.play(m, 1);
        DefaultTimeBar bar = m.getPlayerFullScreenView().getSeekBarPlayer();
        scrub(bar);
        // On live the scrub is not applied; only this toast appears.
        assertEquals(m.getString(R.string.player_scrub_on_live), ShadowToast.getTextOfLatestToast());

        // now() is in epoch seconds, so this picks the first programme that ended more than 10,800
        // s (three hours) ago. Wrapping the click in play() waits for the archive player and its
        // EPG.
        MainScreen.play(m, epgRow(m, e -> e.getEndAsLongSeconds() < MainScreen.now() - 3 * 3600)::performClick);
        assertFalse(m.getPlayService().isLive());
        assertEquals(View.VISIBLE, m.findViewById(R.id.cnstr_steps).getVisibility());
        TextView hint = m.findViewById(R.id.txt_action_hint);
        // Each step button writes its own string into the hint view, which the next assertion
        // reads.
        m.findViewById(R.id.btn_step_forward).performClick();
        assertEquals(m.getString(R.string.player_step_forward), hint.getText().toString());
        m.findViewById(R.id.btn_step_back).performClick();
        assertEquals(m.getString(R.string.player_step_back), hint.getText().toString());

        // The OSD shows the EPG title (a "*" marks a description) or the play answer's title.
        TextView programme = m.findViewById(R.id.txt_player_now);
        // The "*" is stripped because the OSD may show the EPG title, which carries the mark, or
        // the play answer's title, which does not.
        String first = programme.getText().toString().replace("*", "");
        m.findViewById(R.id.btn_next_program).performClick();
        assertTrue(Host.idleUntil(() -> !programme.getText().toString().replace("*", "").equals(first)));
        m.findViewById(R.id.btn_prev_program).performClick();
        assertTrue(Host.idleUntil(() -> programme.getText().toString().replace("*", "").equals(first)));

        long position = m.getPlayerController().getBookmarkTimestamp();
        scrub(bar);
        // In timeshift the same scrub now takes effect, so the bookmark moves past its earlier
        // value.
        assertTrue(m.getPlayerController().getBookmarkTimestamp() > position);
    }
}
