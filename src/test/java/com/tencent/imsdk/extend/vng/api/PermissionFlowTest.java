/*
 * Walks the startup permission flow of UnityPlayerNativeActivity under Robolectric. It covers the
 * explanation dialog, the system request, and what follows a grant, a denial with or without
 * rationale, and a second request made while the first one waits. Before each test the game starts
 * without the permissions and the explanation is confirmed, so every test begins with request code
 * 9 pending. The system's answer arrives through the activity result of that request, and the
 * tests see that the SDK has started when Constants.GAMEID turns from null to "cfm".
 */
package com.tencent.imsdk.extend.vng.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.ExplanationPermissionDialog;
import com.android.m6.guestlogin.helper.PermissionDialog;
import com.android.m6.guestlogin.listener.M6_SocialZaloTaskCompleted;
import com.quadeno.mb.sdk.R;
import com.tencent.imsdk.unity.vng.UnityPlayerNativeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testsupport.ShadowNativeActivity;
import testsupport.VngHost;
import vn.com.quadeno.social.ZLSocialManagement;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
public class PermissionFlowTest {
    /**
     * The permissions asked at startup. answer() pairs its results with them by position.
     */
    private static final String[] ASKED = VngHost.STARTUP_PERMISSIONS;
    private UnityPlayerNativeActivity act;

    /** Game start without the permissions: the explanation comes 5 s later and OK asks the system. */
    @Before
    public void startAndConfirmExplanation() {
        VngHost.reset();
        act = VngHost.start(new Intent(), false).get();
        // The explanation only appears after a 5 s delay on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation instanceof ExplanationPermissionDialog);
        explanation.findViewById(R.id.btnOK).performClick();
        assertAsked(ASKED, 9);
        // GAMEID stays null until the permission request is answered.
        assertNull("the SDK waits for the answer", Constants.GAMEID(act));
    }

    /**
     * Checks the last permission request made on the activity, both its permission array and its
     * request code.
     */
    private void assertAsked(String[] permissions, int requestCode) {
        PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        assertEquals(requestCode, request.requestCode);
    }

    /** The system's answer to the pending request, delivered as Android does (it ends that request). */
    private Dialog answer(int... results) {
        // The pending request is taken from the started-for-result queue. Each answer therefore
        // consumes one request, and a second answer needs a new request first.
        Intent request = shadowOf(act).getNextStartedActivityForResult().intent;
        // Results use the platform values 0 for granted and -1 for denied, one per entry of ASKED.
        shadowOf(act).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ASKED)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Returns the dialog shown last, which after a denial is the permission popup.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void grantedStartsTheSdk() {
        answer(0, 0, 0, 0);
        assertEquals("cfm", Constants.GAMEID(act));

        // Once the SDK has started, later requests pass through with the caller's own request
        // code.
        IMSDKExtendVNG.onRequestPermissions(new String[] {Manifest.permission.CAMERA}, 16);
        assertAsked(new String[] {Manifest.permission.CAMERA}, 16);
    }

    @Test
    public void deniedCanRetryThenCancelStartsTheSdk() {
        // With the rationale flag set for READ_PHONE_STATE, retry closes the popup and asks again
        // with the same code 9. Cancel then starts the SDK anyway.
        shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        Dialog popup = answer(0, -1, 0, 0);
        assertTrue(popup instanceof PermissionDialog);
        popup.findViewById(R.id.btnRetry).performClick();
        assertFalse(popup.isShowing());
        assertAsked(ASKED, 9);

        popup = answer(0, -1, 0, 0);
        popup.findViewById(R.id.btnCancel).performClick();
        assertEquals("cfm", Constants.GAMEID(act));
    }

    @Test
    public void deniedNeverAskOpensSettings() {
        // Without that flag, retry opens this app's details page in the system settings and
        // finishes the activity.
        Dialog popup = answer(0, -1, 0, 0);
        assertTrue(popup instanceof PermissionDialog);
        popup.findViewById(R.id.btnRetry).performClick();
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.gs5.cfm", settings.getDataString());
        assertTrue(act.isFinishing());
    }

    /** The text set before show() is the message that each dialog shows. */
    @Test
    public void permissionDialogsShowTheirText() {
        // Both dialogs are open at the same time, and each keeps its own text in the same view id.
        PermissionDialog popup = new PermissionDialog(act);
        popup.setText("Allow the phone to start");
        popup.show();
        ExplanationPermissionDialog explanation = new ExplanationPermissionDialog(act);
        explanation.setText("The phone is asked for once");
        explanation.show();
        assertEquals("Allow the phone to start",
                ((android.widget.TextView) popup.findViewById(R.id.payment_message_textview)).getText().toString());
        assertEquals("The phone is asked for once",
                ((android.widget.TextView) explanation.findViewById(R.id.payment_message_textview)).getText().toString());
    }

    /** A request made while the startup one waits is answered at once with empty arrays: no grant. */
    @Test
    public void interruptedRequestIsNoGrant() {
        // A one-element array lets the anonymous callback report back. got[0] is checked right
        // after the call, so the failure must arrive before ZaloShareFeed returns, here with code
        // 50000.
        String[] got = new String[1];
        new ZLSocialManagement().ZaloShareFeed(act, new M6_SocialZaloTaskCompleted() {
            public void onComplete(JSONObject data) { got[0] = "shared"; }
            public void onFailure(String code, String message) { got[0] = code; }
        });
        assertEquals("50000", got[0]);
    }
}
