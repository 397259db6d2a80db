/*
 * Handles reminder broadcasts whose action text holds an id and a start time joined by '+'. It
 * parses both numbers and asks MainActivity's reminder controller to show that reminder at once.
 */
package com.velbevo.zekart.wildparktv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.MainActivity;

public class RemindReceiver extends BroadcastReceiver {
 
	private static final String TAG = RemindReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final String action = intent.getAction();
			if (action == null) {
				FirebaseUtils.logEvent("reminder", "null action");
				Log.e(TAG, "action is null");
				return;
			}
			Log.d(TAG, action);
			// action format: "<id>+<startTime>"
			final String[] data = action.split("\\+");
			// For example, the action "42+90000" splits into "42" and "90000", giving id 42 and
			// start time 90000.
			final int id = Integer.parseInt(data[0]);
			final long startProgTime = Long.parseLong(data[1]);

			MainActivity.getRemindController().showReminderNow(id, startProgTime);
		} catch (Exception e) {
			FirebaseUtils.recordException(e);
			Log.e(TAG, "Exception in onReceive", e);
		}
	}
}
