/*
 * Helps drive wallet pays in Robolectric. start resets the server and billing flags, then builds
 * an activity and parses the login config asset. awaitResult and clickOk walk the view tree of the
 * latest MessageDialog, and awaitOrder polls the server from the test thread.
 */
package vn.com.quadeno.so6wallet;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.utils.Utilities;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testsupport.Idle;
import vn.zg.py.zmpsdk.ZmpService;

/** Test support for wallet pays: the game's start (config read), the result dialogs, the server. */
public final class WalletTestEnv {
    private WalletTestEnv() {
    }

    /** Fresh server and billing stand-ins, and an activity whose login SDK config was read. */
    public static Activity start() throws Exception {
        // Reset before the activity is built, so no order or request from an earlier test is seen.
        StubServer.start().reset();
        ZmpService.setPaidForTest(false);
        ZmpService.setProcessingForTest(false);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        Utilities.parse(act, act.getAssets().open("VNGConfiguration.ref"));
        return act;
    }

    /** Idles until a result dialog shows, and returns its text. */
    public static String awaitResult() {
        // Both checks are needed: after clickOk the dismissed dialog can stay the latest one, and
        // a wait on type alone would return its old text.
        Idle.until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Button extends TextView, so false skips buttons and returns the message text rather than
        // the OK label.
        return find(decor(), TextView.class, false).getText().toString();
    }

    /** Clicks the showing result dialog's OK button. */
    public static void clickOk() {
        find(decor(), Button.class, true).performClick();
        Idle.until(() -> true);
    }

    /** Waits, without running the main looper, until the server has opened order tx. */
    public static StubServer awaitOrder(String tx) throws InterruptedException {
        StubServer server = StubServer.start();
        // 500 polls of 10 ms give about 5 seconds; on timeout the server is returned anyway.
        for (int i = 0; i < 500 && server.wallet.order(tx) == null; i++) Thread.sleep(10);
        return server;
    }

    private static View decor() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    /**
     * Depth-first search that returns the first match in tree order, or null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type, boolean button) {
        if (type.isInstance(v) && (button || !(v instanceof Button))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, button);
                if (found != null) return found;
            }
        }
        return null;
    }
}
