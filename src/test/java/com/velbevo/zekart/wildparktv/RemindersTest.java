package com.velbevo.zekart.wildparktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private MainActivity m;
    private View row;

    /** Plays channel 1 and long-presses the first EPG row that matches (J16's entry). */
    private EpgItem longPress(Predicate<EpgItem> which) {
        m = Steps.start();
        Steps.play(m, () -> m.getPlayService().playLive(1));
        int i = Steps.epgIndex(m, which);
        row = Steps.row(m.getPlayerStandardView().getRecyclerEpg(), i);
        row.performLongClick();
        return m.getPlayService().getPlaying().getEpgItemList().get(i);
    }

    private EpgItem setNext() {
        EpgItem item = longPress(e -> e.getStartAsLongSeconds() > Steps.now());
        assertTrue(Host.idleUntil(() -> RemindController.getRemindDataList().size() == 1));
        return item;
    }

    /** Whether the server has the reminder, as its EPG search reports it. */
    private static boolean onServer(EpgItem item) throws IOException {
        return ApiUtils.getAPIService().searchEpg(MainActivity.getUserPhpSessionId(), item.getTitle().replace("*", ""), "", "",
                ProfileActivity.getClientType()).execute().body().getEpgSearchDataList().stream()
                .anyMatch(d -> d.getChannelId() == 1 && d.getTimestampStart() == item.getStartAsLongSeconds() && d.isReminder());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(m.getSystemService(AlarmManager.class));
    }

    @Test
    public void longPressSetsAndRemoves() throws IOException {
        EpgItem item = setNext();
        assertTrue(item.hasReminder() && onServer(item));
        assertEquals(item.getStartAsLongSeconds() * 1000, alarms().peekNextScheduledAlarm().triggerAtTime);
        row.performLongClick();
        assertTrue(Host.idleUntil(() -> RemindController.getRemindDataList().isEmpty()));
        assertFalse(item.hasReminder() || onServer(item));
    }

    @Test
    public void alarmFillsActualRemindersAndCloseRemoves() throws IOException {
        EpgItem item = setNext();
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        RecyclerView actual = m.getRecyclerActualReminders();
        assertTrue(Host.idleUntil(() -> actual.getAdapter().getItemCount() == 1));
        assertEquals(View.VISIBLE, actual.getVisibility());
        assertTrue(RemindController.getRemindDataList().isEmpty());
        View card = Steps.row(actual, 0);
        assertEquals(item.getTitle(), ((TextView) card.findViewById(R.id.txt_rp_name)).getText().toString());
        card.findViewById(R.id.btn_rp_remove).performClick();
        assertTrue(Host.idleUntil(() -> actual.getAdapter().getItemCount() == 0));
        assertFalse(onServer(item));
    }

    @Test
    public void pendingDialogListsAndRemoves() {
        EpgItem item = setNext();
        m.findViewById(R.id.btn_reminders).performClick();
        Host.idle();
        View dialog = m.getSupportFragmentManager().findFragmentByTag("remindFragment").requireView();
        RecyclerView list = dialog.findViewById(R.id.recycler_rp_fragment_item);
        Steps.row(list, 0).findViewById(R.id.btn_rp_remove).performClick();
        assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 0));
        assertTrue(RemindController.getRemindDataList().isEmpty());
        assertFalse(item.hasReminder());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_rp_empty_recycler).getVisibility());
    }

    @Test
    public void startedProgrammeRefused() {
        longPress(e -> e.getStartAsLongSeconds() < Steps.now());
        assertEquals(m.getString(R.string.error_reminder_in_past), ShadowToast.getTextOfLatestToast());
        Host.idle();
        assertTrue(RemindController.getRemindDataList().isEmpty());
    }

    /** RemindData is ordered by start and equal on channel and start; only the first entry fires. */
    @Test
    public void controllerKeepsOrderAndArmsEarliest() {
        m = Steps.start();
        RemindController controller = MainActivity.getRemindController();
        long t = Steps.now() + 3600;
        assertTrue(controller.addReminder(new RemindData(2, "Later", t + 600, 0)));
        assertTrue(controller.addReminder(new RemindData(1, "Sooner", t, 0)));
        assertFalse(controller.addReminder(new RemindData(1, "Same", t, 0)));
        assertEquals(1, RemindController.getRemindDataList().get(0).getChannelId());
        assertEquals(t * 1000, alarms().peekNextScheduledAlarm().triggerAtTime);
        new RemindReceiver().onReceive(m, new Intent("2+" + (t + 600)));
        new RemindReceiver().onReceive(m, new Intent("malformed"));
        assertEquals(0, m.getRecyclerActualReminders().getAdapter().getItemCount());
        assertTrue(RemindController.removeReminder(new RemindData(1, null, t, 0)));
        assertEquals(1, RemindController.getRemindDataList().size());
    }
}
