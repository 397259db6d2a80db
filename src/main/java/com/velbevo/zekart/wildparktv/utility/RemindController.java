/*
 * Keeps the reminders in a static list sorted so that index 0 is the next one due, and sets an
 * exact alarm for that head only. When the alarm's broadcast leads to showReminderNow, the
 * reminder fires only if it is still the head: it goes to the visible reminder list, a
 * notification sound plays, and the next alarm is set. addReminder reschedules only when the new
 * reminder becomes the head. The static remove methods change the list without touching alarms.
 */
package com.velbevo.zekart.wildparktv.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.adapters.ActualReminderAdapter;
import com.velbevo.zekart.wildparktv.model.RemindData;
import com.velbevo.zekart.wildparktv.receiver.RemindReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RemindController {
    private static final String TAG = RemindController.class.getSimpleName();
    /**
     * Static, so every controller and the static helpers share it; sortRemindList must run after
     * any change that can break the order.
     */
    private static List<RemindData> remindDataList = new ArrayList<>();
    private final MainActivity mainActivity;
    private final RecyclerView recyclerView;

    public RemindController(MainActivity activity) {
        this.mainActivity = activity;
        this.recyclerView = activity.findViewById(R.id.rvReminderList);
    }

    /***** handling reminds *******/
    public void showReminderNow(int channelId, long tsStart) {
        RemindData remindData = new RemindData();
        remindData.setChannelId(channelId);
        remindData.setTimestampStart(tsStart);
        // A reminder that was removed, or displaced by an earlier one, is no longer the head. Its
        // alarm is then ignored apart from scheduling whatever is now first.
        if (remindDataList.contains(remindData) && remindDataList.get(0).equals(remindData)) {
            //create reminder entry
            ActualReminderAdapter adapter = (ActualReminderAdapter) mainActivity.getRecyclerActualReminders().getAdapter();
            RemindData remindItem = remindDataList.get(0);
            adapter.addActualReminder(remindItem);
            //cleared from previous reminders
            remindDataList.remove(0);
            //play notification
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mainActivity, notification);
            r.play();
            //show reminder list view
            recyclerView.setVisibility(View.VISIBLE);
            scheduleNextAlarm();
            FirebaseUtils.logEvent("reminder", "Fire");
        } else {
            Log.d(TAG, "Reminder displaced or canceled.");
            scheduleNextAlarm();
        }
    }

    public static void sortRemindList() {
        //sort list
        if (!remindDataList.isEmpty()) {
            Collections.sort(remindDataList);
        }
    }

    /**
     * The timestamp is an int here, while showReminderNow and removeReminder take a long.
     */
    public static boolean containsEntry(int idChannel, int timestamp) {
        if (remindDataList.isEmpty()) {
            return false;
        }
        for (RemindData remind : remindDataList) {
            if (remind.getChannelId() == idChannel && remind.getTimestampStart() == timestamp) {
                return true;
            }
        }
        return false;
    }

    private void scheduleNextAlarm() {
        if (remindDataList.isEmpty()) {
            return;
        }
        RemindData remindData = remindDataList.get(0);
        Log.d(TAG, "Set alarm: " + remindData.getProgramName() + " at " + DateUtils.getDateTimeFromUnixSeconds(remindData.getTimestampStart()));
        setAlarmProgramStart(mainActivity, remindData);
    }

    /**
     * The action string is channel id plus start time, so each reminder gets its own PendingIntent
     * even though the request code is always 0. The start is in seconds; multiplying by 1000L
     * keeps the millisecond value in long. Any exception is recorded and logged.
     */
    public static void setAlarmProgramStart(Context context, RemindData remindData) {
        try {
            Intent notifyIntent = new Intent(context, RemindReceiver.class);
            notifyIntent.setAction(remindData.getChannelId() + "+" + remindData.getTimestampStart());
            long triggerAtMillis = remindData.getTimestampStart() * 1000L;
            PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(context, 0, notifyIntent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // No alarm is set if the service is unavailable.
            if (alarmManager != null) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, notifyPendingIntent);
            }
        } catch (Exception e) {
            FirebaseUtils.recordException(e);
            Log.e(TAG, "Exception in setAlarmProgramStart", e);
        }
    }

    public void updateRemindDataList(List<RemindData> remindData) {
        // Copies the given list, so the caller's list is not sorted or changed afterwards.
        remindDataList = new ArrayList<>(remindData);
        sortRemindList();
        scheduleNextAlarm();
    }

    public boolean addReminder(RemindData remindData) {
        boolean isContains = remindDataList.contains(remindData);
        if (isContains) return false;

        boolean result = false;
        if (remindDataList.isEmpty()) {
            result = remindDataList.add(remindData);
            scheduleNextAlarm();
        } else {
            // True when the current head starts after the new reminder. Example: head at 20:00 and
            // new at 19:00 gives true, the sort moves 19:00 to the front, and the alarm is moved
            // to it. A new reminder at 21:00 leaves the alarm as it is.
            boolean firstIsOutdated = remindDataList.get(0).isAfter(remindData);
            result = remindDataList.add(remindData);
            sortRemindList();
            if (firstIsOutdated) {
                scheduleNextAlarm();
            }
        }
        return result;
    }

    /**
     * Depends on RemindData equality. The alarm for a removed head is not cancelled;
     * showReminderNow later sees a different head and skips it.
     */
    public static boolean removeReminder(RemindData remindData) {
        return remindDataList.remove(remindData);
    }

    public static boolean removeReminder(int idChannel, long tsStart) {
        for (Iterator<RemindData> iterator = remindDataList.iterator(); iterator.hasNext(); ) {
            RemindData remindData = iterator.next();
            if (remindData.getChannelId() == idChannel && remindData.getTimestampStart() == tsStart) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, so changes made by callers alter the shared order.
     */
    public static List<RemindData> getRemindDataList() {
        return remindDataList;
    }
}
