/*
 * Turns one converted local push item into a wake-up alarm whose broadcast carries the item's id,
 * title and message to the notification receiver.
 */
package com.quadeno.mb.sdk.pushlocal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules one local push item with AlarmManager; LocalPushReceiver shows it when the alarm goes
 * off. An item scheduled again with the same id replaces the earlier alarm.
 */
public class SetAlarmNextNotify {
	/**
	 * A lazily created shared instance; run is static and does not need it.
	 */
	private static SetAlarmNextNotify instance;

	public static synchronized SetAlarmNextNotify getInstance() {
		if (instance == null)
			instance = new SetAlarmNextNotify();
		return instance;
	}

	/**
	 * timer is the epoch milliseconds that NotifyTimerConvert gives; a time that does not parse
	 * schedules nothing.
	 */
	public static void run(Context context, LocalPushData data, String timer) {
		long triggerAt;
		try {
			// Text that is not a whole number, such as an unconverted "25:00" or null, ends here
			// and nothing is scheduled.
			triggerAt = Long.parseLong(timer);
		} catch (Exception e) {
			return;
		}
		Intent intent = new Intent(context, LocalPushReceiver.class);
		intent.putExtra(LocalPushReceiver.EXTRA_ID, data.getId());
		intent.putExtra(LocalPushReceiver.EXTRA_TITLE, data.getTitle());
		intent.putExtra(LocalPushReceiver.EXTRA_MESSAGE, data.getMessage());
		// The item id is the request code, so items with different ids get separate alarms, and
		// FLAG_UPDATE_CURRENT puts the newest extras on a PendingIntent that is reused.
		PendingIntent pi = PendingIntent.getBroadcast(context, data.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP reads the trigger as wall-clock epoch milliseconds and wakes the device; a
		// time already in the past fires at once.
		am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
	}
}
