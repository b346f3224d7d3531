/*
 * Handles incoming push intents on a background worker thread and turns send errors, server
 * deletion notices and regular messages into one status-bar notification. onHandleIntent reads the
 * GCM message type, builds text from the intent extras, and passes that text to sendNotification.
 * It then hands the intent back to GcmBroadcastReceiver.completeWakefulIntent, whichever branch
 * ran. Every post uses the same NOTIFICATION_ID, so a new message replaces the one already shown.
 * Exceptions raised while building or posting the notification are caught and logged.
 */
package com.quadeno.mb.sdk.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.m6.guestlogin.helper.Constants;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quadeno.mb.sdk.R;

public class GCMNotificationIntentService extends IntentService {
    /**
     * Every notify call uses this one id, so each new post overwrites the current notification
     * instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCMNotificationIntentService";
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public GCMNotificationIntentService() {
        // The string names the IntentService worker thread, which handles queued intents one at a
        // time in the order they arrive.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The category returned here is compared against the three constants below; a type that
        // matches none of them posts nothing.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips every branch but still reaches completeWakefulIntent below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any message types not
             * handled here are ignored.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Error and deletion notices show the whole bundle's toString as the notification
                // text.
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(
                        "Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i = 0; i < 3; i++) {
                    // Three iterations of a one-second sleep delay a regular message by about
                    // three seconds; an interrupt only cuts short that iteration's wait.
                    Log.i(TAG,
                            "Working... " + (i + 1) + "/5 @ "
                                    + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                sendNotification("" + extras.get("message"));
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Runs after every branch, including empty extras and unmatched message types.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        try {
            // Empty text, or the literal "null" in any letter case, returns without posting.
            if (!TextUtils.isEmpty(msg) && !msg.equalsIgnoreCase("null")) {

                Log.d(TAG, "Preparing to send notification...: " + msg);

                mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                String pkName = getPackageName();
                PackageManager pm = getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(pkName);
                // CLEAR_TOP together with SINGLE_TOP reuses a running instance of the launch
                // activity and brings it to the front instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Request code 0 and flags 0 make every post share one matching PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                        intent, 0);

                // Use the app icon as the large icon, falling back to the bundled one.
                Bitmap icon = null;
                try {
                    // The cast fails when the app icon is not a BitmapDrawable; the exception is
                    // swallowed, icon stays null, and the bundled resource is used instead.
                    icon = ((BitmapDrawable) getApplicationInfo()
                            .loadIcon(getPackageManager())).getBitmap();
                } catch (Exception e) {

                }

                if (icon == null)
                    icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mto_app_icon);

                Notification notification;
                // Auto-cancel removes the notification when it is tapped, and BigTextStyle lets
                // long text expand beyond a single line.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        this).setSmallIcon(R.drawable.transparent).setLargeIcon(icon).setContentTitle(getString(R.string.app_name)).setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH).setSound(uri).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentIntent(contentIntent).setContentText(msg);
                notification = mBuilder.build();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Looks up the framework's "right_icon" view by name and hides it in each
                    // RemoteViews the notification has; getIdentifier returns 0 when no view has
                    // that name, and the step is then skipped.
                    int iconId = getResources().getIdentifier("right_icon", "id",
                            android.R.class.getPackage().getName());
                    if (iconId != 0) {
                        if (notification.contentView != null)
                            notification.contentView.setViewVisibility(iconId,
                                    View.INVISIBLE);
                        if (notification.headsUpContentView != null)
                            notification.headsUpContentView
                                    .setViewVisibility(iconId, View.INVISIBLE);
                        if (notification.bigContentView != null)
                            notification.bigContentView.setViewVisibility(iconId,
                                    View.INVISIBLE);
                    }
                }

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(NOTIFICATION_ID, notification);

                Log.d(TAG, "Notification sent successfully.");
            }
        } catch (Exception ignored) {
            Log.d(Constants.VNG_LOGTAG, ignored.getMessage());
        }
    }
}
