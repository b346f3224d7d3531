/*
 * Forwards each push broadcast to the notification service under a wake lock, so the device stays
 * awake until that service has handled it.
 */
package com.quadeno.mb.sdk.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM intents and hands them, under a wake lock, to GCMNotificationIntentService, which
 * releases the lock through completeWakefulIntent when it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(),
				GCMNotificationIntentService.class.getName());
		// setComponent returns the same intent, so all the push extras reach the service
		// unchanged.
		startWakefulService(context, intent.setComponent(comp));
	}
}
