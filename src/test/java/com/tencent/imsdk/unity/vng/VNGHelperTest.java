/*
 * Exercises VNGHelper and IMSDKExtendVNG under Robolectric, with a ShadowNativeActivity host and a
 * StubServer that records each request as a named action. Each test starts from VngHost.reset and
 * drives the helper through its Unity-facing static calls. It then checks what reached
 * AppsFlyerLib, UnityPlayer, the host's view tree or the server. The main looper is advanced by
 * hand, so delayed work such as the resume log or the platform button runs only when a test idles
 * it. Static callback state is cleared after every test, so one test's listener or callback
 * manager never answers in the next.
 */
package com.tencent.imsdk.unity.vng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.utils.FileUtils;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManagerImpl;
import com.karumi.expandableselector.ExpandableSelector;
import com.tencent.imsdk.extend.vng.api.IMSDKExtendVNG;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import stubserver.Http;
import stubserver.StubServer;
import testsupport.Idle;
import testsupport.ShadowNativeActivity;
import testsupport.VngHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
public class VNGHelperTest {
    /**
     * VngHost.reset builds this again for each test, so recorded actions never carry over between
     * tests.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = VngHost.reset();
    }

    @After
    public void tearDown() {
        // Both fields are static, so leaving them set would let a later test's activity results or
        // login answers reach this test's objects.
        M6_LoginManager.sCallbackManager = null;
        IMSDKExtendVNG.setListener(null);
    }

    private List<Http.Request> activeLogs() {
        // Keeps only the Log.writeLog entries whose action parameter is "active", which is the log
        // that a resume schedules.
        List<Http.Request> logs = server.actions("Log.writeLog");
        logs.removeIf(r -> !"active".equals(r.p("action")));
        return logs;
    }

    @Test
    public void hostLifecycleTracksAndForwardsResults() {
        ActivityController<UnityPlayerNativeActivity> host = VngHost.start(
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.gs5.cfm://event/7")), true);
        Activity act = host.get();
        // initialize succeeds here because a host activity exists; in withoutContextNothingIsShown
        // it returns false.
        assertTrue(VNGHelper.initialize());
        assertTrue(AppsFlyerLib.calls.contains("startTracking cfmAppsFlyerDevKey"));
        // The deep-link Uri from the starting Intent reaches AppsFlyer unchanged.
        assertTrue(AppsFlyerLib.calls.contains("sendDeepLinkData com.gs5.cfm://event/7"));

        // The login stores its user for tracking; the next resume sends an active log 5 s later.
        FileUtils.set(act, "1000042", "MTO_TRACKING_UID");
        FileUtils.set(act, "GU", "MTO_TRACKING_SOCIALTYPE");
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Nothing is sent after 4 s of looper time. One more second reaches the 5 s mark, and
        // Idle.until then waits for the request to be recorded.
        assertTrue(activeLogs().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Idle.until(() -> !activeLogs().isEmpty());
        // userID and type come from the two values just stored under MTO_TRACKING_UID and
        // MTO_TRACKING_SOCIALTYPE.
        assertEquals("1000042", activeLogs().get(0).p("userID"));
        assertEquals("GU", activeLogs().get(0).p("type"));

        CallbackManagerImpl callbacks = new CallbackManagerImpl();
        final Intent[] got = new Intent[1];
        // The callback records the Intent it receives and reports the result as handled only for
        // RESULT_OK.
        callbacks.registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE, (resultCode, data) -> {
            got[0] = data;
            return resultCode == Activity.RESULT_OK;
        });
        // The host forwards onActivityResult to whatever callback manager sits in this static
        // field.
        M6_LoginManager.sCallbackManager = callbacks;
        Intent data = new Intent("share-result");
        shadowOf(act).callOnActivityResult(CallbackManagerImpl.SHARE_REQUEST_CODE, Activity.RESULT_OK, data);
        // assertSame shows that the Intent passed to the activity is the one that arrives at the
        // callback.
        assertSame(data, got[0]);
    }

    @Test
    public void loginFBAnswersNotSupportedAsTaggedMessage() throws Exception {
        // The recorded message holds "Tencent.iMSDK.IMVNG", the method name given, and a payload
        // made of the first argument, a "|" and the JSON answer.
        VNGHelper.unityLoginFB(4, "OnLoginFB");
        assertEquals(1, UnityPlayer.messages.size());
        String[] msg = UnityPlayer.messages.get(0);
        assertEquals("Tencent.iMSDK.IMVNG", msg[0]);
        assertEquals("OnLoginFB", msg[1]);
        assertTrue(msg[2].startsWith("4|"));
        // substring(2) drops "4|", which works only because the tag is one digit.
        JSONObject json = new JSONObject(msg[2].substring(2));
        assertEquals(7, json.getInt("retCode"));
        assertEquals(7, json.getInt("imsdkRetCode"));
        assertEquals("not supported", json.getString("imsdkRetMsg"));

        // Without a listener the answer is dropped.
        IMSDKExtendVNG.setListener(null);
        // loginFB sends nothing more here, so the message count stays at 1.
        IMSDKExtendVNG.loginFB();
        assertEquals(1, UnityPlayer.messages.size());
    }

    private ExpandableSelector selector(Activity act) {
        // Searches the content view tree for the platform button row and returns null when none is
        // attached.
        return VngHost.find(act.findViewById(android.R.id.content), ExpandableSelector.class);
    }

    @Test
    public void showPlatformPlacesButtonAtPositionGravity() {
        Activity act = VngHost.start(new Intent(), true).get();
        VNGHelper.initialize();
        // The server offers one event button, so unityShowPlatform has something to show.
        server.login.addEventButton(true, "https://promo.example/a", 1);
        int topLeft = Gravity.LEFT | Gravity.TOP;
        // Positions 1 to 8 run clockwise from top-left. 0 and 9 lie outside that range and fall
        // back to top-left.
        int[][] cases = {{1, topLeft}, {2, Gravity.CENTER | Gravity.TOP}, {3, Gravity.RIGHT | Gravity.TOP},
                {4, Gravity.RIGHT | Gravity.CENTER_VERTICAL}, {5, Gravity.RIGHT | Gravity.BOTTOM},
                {6, Gravity.CENTER | Gravity.BOTTOM}, {7, Gravity.LEFT | Gravity.BOTTOM},
                {8, Gravity.LEFT | Gravity.CENTER_VERTICAL}, {0, topLeft}, {9, topLeft}};
        for (int[] c : cases) {
            VNGHelper.unityShowPlatform(c[0]);
            // The row is added asynchronously, so the test waits for it before reading its layout.
            Idle.until(() -> selector(act) != null);
            ExpandableSelector row = selector(act);
            // Both the FrameLayout gravity and the selector's own gravity must match the expected
            // value.
            assertEquals("position " + c[0], c[1], ((FrameLayout.LayoutParams) row.getLayoutParams()).gravity);
            assertEquals(c[1], row.getGravity());
            // Hiding detaches the row at once, so the next iteration's wait sees only the newly
            // shown row.
            VNGHelper.unityHidePlatform();
            assertNull(selector(act));
        }
    }

    @Test
    public void withoutContextNothingIsShown() {
        // No activity exists yet, so there is no context and initialize fails. The calls that
        // follow must do nothing and must not throw.
        assertFalse(VNGHelper.initialize());
        VNGHelper.unityShowPlatform(2);
        VNGHelper.unityHidePlatform();
        IMSDKExtendVNG.onResume();
        IMSDKExtendVNG.onActivityResult(1, Activity.RESULT_OK, null);
        IMSDKExtendVNG.onRequestPermissions(VngHost.STARTUP_PERMISSIONS, 9);
        ShadowLooper.idleMainLooper();
        // No EventButton.show request was recorded, so none of these calls reached the server.
        assertTrue(server.actions("EventButton.show").isEmpty());

        // A host without the login channel: the button waits for the login manager.
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        // A plain UnityPlayerNativeActivity supplies a context, so initialize succeeds, but
        // nothing is shown while the login manager is absent.
        assertTrue(VNGHelper.initialize());
        VNGHelper.unityShowPlatform(2);
        ShadowLooper.idleMainLooper();
        assertTrue(server.actions("EventButton.show").isEmpty());
    }
}
