/*
 * Tests reminders from the EPG through to the screen: a long press on a player EPG row adds or
 * removes a reminder, the server's EPG search marks it, AlarmManager is armed at the programme's
 * start, and firing alarms moves entries from RemindController's static pending list into the
 * activity's list of current reminders. The helpers start MainActivity, play channel 1, long-press
 * the first matching row and keep that row so a test can press it again. The pending list changes
 * only as the looper runs, so tests wait on its size with Host.idleUntil.
 */
package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.model.EpgItem;
import com.velbevo.zekart.wildparktv.model.RemindData;
import com.velbevo.zekart.wildparktv.network.ApiUtils;
import com.velbevo.zekart.wildparktv.receiver.RemindReceiver;
import com.velbevo.zekart.wildparktv.utility.RemindController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private MainActivity m;
    /**
     * Kept so a second long press on the same row removes the reminder the first one set.
     */
    private View row;

    private static List<RemindData> pending() {
        // RemindController's list is static, so it is read without going through the activity.
        return RemindController.getRemindDataList();
    }

    /** Plays channel 1 and long-presses the first EPG row that matches. */
    private EpgItem longPress(Predicate<EpgItem> which) {
        m = Host.startMain();
        MainScreen.play(m, 1);
        // The same index picks the view row and the playing channel's EPG item, so adapter
        // positions must follow getEpgItemList's order.
        int i = MainScreen.epgIndex(m, which);
        row = MainScreen.row(m.getPlayerStandardView().getRecyclerEpg(), i);
        row.performLongClick();
        return m.getPlayService().getPlaying().getEpgItemList().get(i);
    }

    private EpgItem setNext() {
        // The first programme starting after now, in seconds, so the reminder is accepted.
        EpgItem item = longPress(e -> e.getStartAsLongSeconds() > MainScreen.now());
        assertTrue(Host.idleUntil(() -> pending().size() == 1));
        return item;
    }

    /** The server's EPG search marks the programmes that have a reminder. */
    private static boolean onServer(EpgItem e) throws IOException {
        // "*" is stripped from the title before searching; a match needs the same start timestamp
        // and the reminder mark. execute() blocks, and a null body would throw.
        return ApiUtils.getAPIService().searchEpg(MainActivity.getUserPhpSessionId(), e.getTitle().replace("*", ""), "", "",
                ProfileActivity.getClientType()).execute().body().getEpgSearchDataList().stream()
                .anyMatch(d -> d.getTimestampStart() == e.getStartAsLongSeconds() && d.isReminder());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(m.getSystemService(AlarmManager.class));
    }

    @Test
    public void longPressSetsAndRemoves() throws IOException {
        EpgItem item = setNext();
        assertTrue(item.hasReminder() && onServer(item));
        // The alarm is set in milliseconds: a start of 3600 s gives 3600000.
        assertEquals(item.getStartAsLongSeconds() * 1000, alarms().peekNextScheduledAlarm().triggerAtTime);
        row.performLongClick();
        assertTrue(Host.idleUntil(() -> pending().isEmpty()));
        assertFalse(item.hasReminder() || onServer(item));
    }

    @Test
    public void alarmFillsActualList() {
        EpgItem first = setNext();
        // A programme starting later than the first one, so the second alarm stays after the
        // first.
        MainScreen.epgRow(m, e -> e.getStartAsLongSeconds() > first.getStartAsLongSeconds()).performLongClick();
        assertTrue(Host.idleUntil(() -> pending().size() == 2));
        // Firing the earliest alarm moves one entry out of pending; the second fire empties it and
        // both show in the current list.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        assertTrue(Host.idleUntil(() -> pending().size() == 1));
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        RecyclerView actual = m.getRecyclerActualReminders();
        assertTrue(Host.idleUntil(() -> actual.getAdapter().getItemCount() == 2));
        assertEquals(View.VISIBLE, actual.getVisibility());
        assertTrue(pending().isEmpty());
        // Close tapped twice before the server answers: that card goes, the other one stays.
        View close = MainScreen.row(actual, 0).findViewById(R.id.btn_rp_remove);
        // Both taps land before the server answers, yet only one card is removed.
        close.performClick();
        close.performClick();
        Host.idle();
        assertEquals(1, actual.getAdapter().getItemCount());
        assertNotNull(MainScreen.row(actual, 0));
    }

    @Test
    public void pendingDialogListsAndRemoves() {
        EpgItem item = setNext();
        // Opens the pending list in the fragment tagged "remindFragment".
        m.findViewById(R.id.btn_reminders).performClick();
        Host.idle();
        RecyclerView list = m.getSupportFragmentManager().findFragmentByTag("remindFragment").requireView()
                .findViewById(R.id.recycler_rp_fragment_item);
        MainScreen.row(list, 0).findViewById(R.id.btn_rp_remove).performClick();
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 0));
        assertTrue(pending().isEmpty());
        assertFalse(item.hasReminder());
    }

    @Test
    public void startedProgrammeRefused() {
        // A programme that has already started is refused with a toast, and nothing is added to
        // the pending list.
        longPress(e -> e.getStartAsLongSeconds() < MainScreen.now());
        assertEquals(m.getString(R.string.error_reminder_in_past), ShadowToast.getTextOfLatestToast());
        Host.idle();
        assertTrue(pending().isEmpty());
    }

    /** Sorted by start, equal on channel and start; only the first entry fires; a bad action is only logged. */
    @Test
    public void controllerKeepsOrderAndArmsFirst() {
        m = Host.startMain();
        RemindController controller = MainActivity.getRemindController();
        // One hour ahead, in seconds.
        long t = MainScreen.now() + 3600;
        assertTrue(controller.addReminder(new RemindData(2, "Later", t + 600, 0)));
        assertTrue(controller.addReminder(new RemindData(1, "Sooner", t, 0)));
        // Same channel and start as "Sooner", so it is refused although the title differs.
        assertFalse(controller.addReminder(new RemindData(1, "Same", t, 0)));
        assertEquals(1, pending().get(0).getChannelId());
        // The alarm is armed for the earliest entry, t, not for "Later".
        assertEquals(t * 1000, alarms().peekNextScheduledAlarm().triggerAtTime);
        // "2+start" names "Later", which is not first, so it fires nothing; "bad" cannot be read
        // and is only logged, leaving the list empty.
        new RemindReceiver().onReceive(m, new Intent("2+" + (t + 600)));
        new RemindReceiver().onReceive(m, new Intent("bad"));
        assertEquals(0, m.getRecyclerActualReminders().getAdapter().getItemCount());
        // Removal matches on channel and start; the null title does not matter.
        assertTrue(RemindController.removeReminder(new RemindData(1, null, t, 0)));
        // One entry is left: "Later", which the receiver did not remove.
        assertEquals(1, pending().size());
    }
}
