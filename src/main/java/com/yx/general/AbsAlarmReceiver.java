package com.yx.general;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnovik.arkanoid.GameAlarmReceiver;

/**
 * Base of the reminder receiver. Register sets the repeating alarm that wakes GameAlarmReceiver.
 */
public abstract class AbsAlarmReceiver extends BroadcastReceiver {

	/**
	 * The alarm repeats every half hour, so one falls inside every hour-long reminder window.
	 * Registering again replaces the alarm set before, as its PendingIntent is the same.
	 */
	public static void Register(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, GameAlarmReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent, so the
		// new alarm replaces the old one instead of adding a second.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP wakes the device. The first alarm comes half an hour after registering, not
		// at once.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR,
				pendingIntent);
	}
}
