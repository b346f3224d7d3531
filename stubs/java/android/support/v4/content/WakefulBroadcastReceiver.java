/*
 * Stand-in for the support library's WakefulBroadcastReceiver: startWakefulService starts the
 * service while holding a partial wake lock, and the service releases it with
 * completeWakefulIntent when its work is done. The lock is found again through an id put in the
 * intent.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;

    private static final SparseArray<PowerManager.WakeLock> sActiveWakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int sNextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (sActiveWakeLocks) {
            int id = sNextId++;
            if (sNextId <= 0) {
                sNextId = 1;
            }
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName comp = context.startService(intent);
            if (comp == null) {
                return null;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString());
            wl.setReferenceCounted(false);
            wl.acquire(WAKE_LOCK_TIMEOUT_MS);
            sActiveWakeLocks.put(id, wl);
            return comp;
        }
    }

    /** Returns false when the intent carries no wake lock id (it was not started wakefully). */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (sActiveWakeLocks) {
            PowerManager.WakeLock wl = sActiveWakeLocks.get(id);
            // With no lock held for the id, this still returns true, as the support library does,
            // but it writes none of the library's warning log.
            if (wl != null) {
                wl.release();
                sActiveWakeLocks.remove(id);
            }
            return true;
        }
    }
}
