/*
 * Builds and posts the notification for a fired local push alarm, using the id, title and message
 * extras that were put on the alarm intent.
 */
package com.quadeno.mb.sdk.pushlocal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.quadeno.mb.sdk.R;

/**
 * Shows the local push alarm that SetAlarmNextNotify scheduled as a notification; tapping it opens
 * the game.
 */
public class LocalPushReceiver extends BroadcastReceiver {
	public static final String EXTRA_ID = "local_push_id";
	public static final String EXTRA_TITLE = "local_push_title";
	public static final String EXTRA_MESSAGE = "local_push_message";
	private static final String CHANNEL_ID = "local_push";

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		// An alarm with no message posts nothing.
		if (TextUtils.isEmpty(message))
			return;
		String title = intent.getStringExtra(EXTRA_TITLE);
		if (TextUtils.isEmpty(title))
			title = context.getString(R.string.app_name);
		// A missing id extra gives 0, so all such alarms share one notification slot.
		int id = intent.getIntExtra(EXTRA_ID, 0);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist from Android 8 on; creating a channel whose id already
		// exists only updates it, so doing this on every alarm is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.mto_screens_local_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.mto_app_icon).setContentTitle(title).setContentText(message)
				.setStyle(new Notification.BigTextStyle().bigText(message)).setAutoCancel(true);
		// getLaunchIntentForPackage gives null when the app has no launcher activity; the
		// notification is then shown with no tap action.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			// CLEAR_TOP together with SINGLE_TOP reuses a game activity that is already running
			// rather than stacking a new one.
			launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// With the id as request code there is one PendingIntent per notification, and
			// FLAG_UPDATE_CURRENT lets a later alarm with the same id replace its extras.
			builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		// Posting again with the same id replaces that item's earlier notification.
		nm.notify(id, builder.build());
	}
}
