/*
 * Drives a VNG sign-in from the host's side for the login tests. The constructor resets shared
 * state, grants four permissions, starts a plain host activity and selects the "VNG" channel.
 * login stores whatever the host callback receives in result, and signedIn and failed wait for
 * that value. next and the dialog helpers act for the user by opening started activities and
 * clicking dialog views. They always poll through await, so delayed main-looper work keeps
 * running.
 */
package com.tencent.imsdk.vng.login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.m6.guestlogin.M6_LoginManager;
import com.facebook.FacebookStandIn;
import com.ralravel.zalo.zalosdk.oauth.ZaloStandIn;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testsupport.Idle;

/** The SDK host's side of a sign-in as the game starts it, and the user's hands on the screens. */
public final class VNGHost {
    /**
     * The server and the Robolectric application are shared by the helpers below.
     */
    public final StubServer server = StubServer.start();
    public final Application app = RuntimeEnvironment.getApplication();
    public Activity host;
    /** The host callback's answer: an IMLoginResult, an IMException or "cancel". */
    public volatile Object result;

    public VNGHost() {
        server.reset();
        FacebookStandIn.clear();
        ZaloStandIn.clear();
        // observers is a static list, and clearing it keeps observers left by earlier tests from
        // hearing this login.
        M6_LoginManager.observers.clear();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        IMLogin.initialize(host);
        IMLogin.setChannel("VNG");
        // The constructor returns only once VNGLogin has a login manager, which the tests' direct
        // loginSucessed calls rely on.
        await(() -> VNGLogin.getLoginManager() != null);
    }

    /** IMLogin.login as the host calls it; strict sends the host request to the strict URL. */
    public VNGHost login(boolean strict) {
        // result is cleared first, so signedIn and failed wait for this call's answer rather than
        // an older one.
        result = null;
        // The permission list is empty and the second flag is false; only strict varies.
        IMLogin.login(new ArrayList<String>(), false, strict, new IMCallback<IMLoginResult>() {
            public void onSuccess(IMLoginResult r) { result = r; }
            public void onCancel() { result = "cancel"; }
            public void onError(IMException e) { result = e; }
        });
        return this;
    }

    /** Idles the main looper, its clock running, until done. */
    public static void await(BooleanSupplier done) {
        Idle.until(() -> {
            // Each poll moves the main looper clock on by 50 ms, so posted and delayed messages
            // run while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** Opens the next screen that the code started, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Class<T> type) {
        // Waits until some activity has been started, then consumes that Intent.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        // A different class means the flow went somewhere else, so the test fails and names the
        // class that was started.
        if (!i.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + i.getComponent().getClassName());
        // The activity is built from the started Intent, so it receives that Intent's extras.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    public IMLoginResult signedIn() {
        await(() -> result != null);
        // Fails with the received value when that value is an IMException or "cancel".
        if (!(result instanceof IMLoginResult)) throw new AssertionError("host got " + result);
        return (IMLoginResult) result;
    }

    public IMException failed() {
        await(() -> result != null);
        // The cast throws ClassCastException when the answer was a success or "cancel".
        return (IMException) result;
    }

    /** The newest showing dialog of exactly this class, once it is there. */
    public static <D extends Dialog> D dialog(Class<D> type) {
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.getClass() == type && d.isShowing()) found[0] = d;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    public static String text(Dialog d) {
        // Button extends TextView, so buttons are excluded to reach the message text.
        return ((TextView) view(d, v -> v instanceof TextView && !(v instanceof Button))).getText().toString();
    }

    /** Clicks the dialog's (first) button. */
    public static void click(Dialog d) {
        view(d, v -> v instanceof Button).performClick();
    }

    /** The dialog's first view that matches. */
    public static View view(Dialog d, Predicate<View> match) {
        // The search starts at the window's decor view, so it covers the whole dialog layout.
        return find(d.getWindow().getDecorView(), match);
    }

    private static View find(View v, Predicate<View> match) {
        // The search is depth-first and pre-order: a matching parent wins over its children, and
        // earlier children win over later ones.
        if (match.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), match);
                if (f != null) return f;
            }
        // Returns null when nothing in the subtree matches; view passes that null on, so click
        // would then throw.
        return null;
    }
}
