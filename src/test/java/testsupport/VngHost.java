/*
 * Prepares each login test. reset restarts the StubServer, clears the recorded engine messages and
 * AppsFlyer calls, and nulls the cached SDK singletons. start then builds
 * UnityPlayerNativeActivity, initialises IMLogin on it and selects the channel "VNG". Calling
 * reset before start keeps singletons from an earlier test away from the new activity. find and
 * latestWebView look up views, such as the WebView in the newest dialog, for assertions.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.m6.guestlogin.Foreground;
import com.appsflyer.AppsFlyerLib;
import com.tencent.imsdk.extend.vng.base.IMSDKExtendVNGManager;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.unity.vng.UnityPlayerNativeActivity;
import com.tencent.imsdk.vng.login.VNGLogin;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The game's start as the engine host makes it: host activity, then the SDK host's VNG channel. */
public final class VngHost {
    /**
     * The same four permissions that Host.start grants; start grants them together only when asked
     * to.
     */
    public static final String[] STARTUP_PERMISSIONS = {Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private VngHost() {
    }

    /** Fresh stand-in server, engine messages, AppsFlyer calls and the SDK singletons. */
    public static StubServer reset() {
        StubServer server = StubServer.start();
        // The server is reset right after start, before any test step uses it.
        server.reset();
        // Clearing currentActivity means nothing from an earlier test points at an old activity.
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = null;
        AppsFlyerLib.calls.clear();
        // Nulling these static fields drops the instances an earlier test left in this JVM.
        clearStatic(IMSDKExtendVNGManager.class, "mInstance");
        clearStatic(Foreground.class, "instance");
        clearStatic(VNGLogin.class, "mLoginManager");
        return server;
    }

    /**
     * Sets a static field to null by reflection, private ones included. A field that does not
     * exist raises IllegalStateException, so a renamed field fails the test instead of being
     * skipped silently. A static final field fails the same way.
     */
    public static void clearStatic(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the host activity and sets the login channel "VNG" as the game does at start. */
    public static ActivityController<UnityPlayerNativeActivity> start(Intent intent, boolean granted) {
        // When granted is false, the startup permissions stay ungranted for that run.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STARTUP_PERMISSIONS);
        }
        ActivityController<UnityPlayerNativeActivity> c =
                Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup();
        // IMLogin is initialised only after setup has taken the activity through its lifecycle,
        // and the channel is set after that.
        IMLogin.initialize(c.get());
        IMLogin.setChannel("VNG");
        return c;
    }

    /**
     * Searches depth first in pre-order. The root itself is tested first, then its children in
     * index order, so the first match in layout order wins. Returns null when nothing matches,
     * including for a leaf of another type.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static WebView latestWebView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog has been shown, and also when the newest dialog holds no
        // WebView. Older dialogs are never searched.
        return dialog == null ? null : find(dialog.getWindow().getDecorView(), WebView.class);
    }
}
