/*
 * Builds the activity the SDKs run in for Robolectric tests and follows the screens they open from
 * it. start sets up a plain Activity, grants the startup permissions and installs a connected
 * Wi-Fi network as the active one. launchNext then pumps the main looper through Idle.until until
 * an intent with a component is queued, and builds that activity from it.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The game's activity as the SDKs see it, and the screens they start from it. */
public final class Host {
    private Host() {
    }

    /** A started activity with the runtime permissions the SDKs ask for granted, on Wi-Fi. */
    public static Activity start() {
        // setup() runs the activity through create, start and resume, so it is live before
        // permissions and network are set on it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric's default network has no type name, which the SDK reads as offline.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance sets no type name, so the private field is written by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        return host;
    }

    /** Starts the next screen that from asked for, as Android would (intents to no component are skipped). */
    public static ActivityController<? extends Activity> launchNext(Activity from) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        // Intents without a component are taken off the queue and dropped, so the loop stops only
        // on one it can build. The one-slot array lets the lambda hand that intent out.
        Idle.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        // Throws ClassNotFoundException if the named class is not on the test classpath, and
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> c = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, next[0]).setup();
    }
}
