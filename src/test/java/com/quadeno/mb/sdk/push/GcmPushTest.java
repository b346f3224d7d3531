/*
 * Delivers push messages to the app the way the system does, lets the receiver hand them to
 * GCMNotificationIntentService, and checks which notification, if any, that service posts. push()
 * runs the whole chain and clears the notifications afterwards, so each call in a test sees only
 * its own result.
 */
package com.quadeno.mb.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a GCM message as the system does and runs the service the receiver starts; returns the notification. */
    private Notification push(String type, String message) {
        // The category must be the app's package, as the system sets it on delivery.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        if (type != null) gcm.putExtra("message_type", type);
        if (message != null) gcm.putExtra("message", message);
        app.sendBroadcast(gcm);
        // Idling the main looper runs the receiver, which starts the service and holds a wake
        // lock.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The service is run by hand with the intent the receiver started. The wait ends when the
        // wake lock is released, which the test takes as the end of the service's work.
        Robolectric.buildService(GCMNotificationIntentService.class, started).create().startCommand(0, 1);
        Idle.until(() -> !lock.isHeld());
        // This is null when the service posted nothing for this message.
        Notification n = shadowOf(nm).getNotification(GCMNotificationIntentService.NOTIFICATION_ID);
        // Clears what was posted, so a later push in the same test returns null unless it posts
        // again.
        nm.cancelAll();
        return n;
    }

    private static String text(Notification n) {
        // String.valueOf keeps a missing text from throwing; the text then reads "null".
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void regularMessageBecomesNotification() {
        Notification n = push(null, "Double XP tonight");
        assertEquals("Double XP tonight", text(n));
        assertEquals(app.getString(com.quadeno.mb.sdk.R.string.app_name),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(n.contentIntent != null);
    }

    @Test
    public void sendErrorAndDeletedTypesEmptyAndNullSkipped() {
        // send_error and deleted_messages post fixed prefixes, and the send error text includes
        // the Bundle form of the extras. An empty message, no message at all, and the literal NULL
        // post nothing.
        assertTrue(text(push("send_error", null)).startsWith("Send error: Bundle["));
        assertTrue(text(push("deleted_messages", null)).startsWith("Deleted messages on server: "));
        assertNull(push("gcm", ""));
        assertNull(push(null, null));
        assertNull(push(null, "NULL"));
        assertFalse(shadowOf(nm).getAllNotifications().size() > 0);
    }
}
