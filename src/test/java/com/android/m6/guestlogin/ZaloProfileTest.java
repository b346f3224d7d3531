/*
 * Tests Zalo login through M6_LoginManager and Zalo profiles through SocialManagement against
 * ZaloStandIn on the device side and the stub server's Zalo backend. account() gives both sides
 * the same user and code, so a code the device hands out validates on the server. The static
 * zalologinlistener is cleared in setUp and again after the game login, so no listener left over
 * from earlier can take a later login. The profile test covers a fresh login, a cached code
 * validated without any screen, and a revoked code that forces a new login.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZaloProfileCompleted;
import com.android.m6.guestlogin.utils.SocialManagement;
import com.ralravel.zalo.zalosdk.oauth.ZaloStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.Host;
import testsupport.Idle;
import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.corelogin.data.M6_LoginRequest;

@RunWith(RobolectricTestRunner.class)
public class ZaloProfileTest {
    private StubServer server;
    private Activity host;
    private M6_LoginManager manager;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
        ZaloStandIn.clear();
        M6_LoginConstants.zalologinlistener = null;
        host = Host.start();
        manager = M6_LoginManager.init(host, M6_LoginManager.DEVELOPMENT_ENVIRONMENT, "1.0.0.1");
        account("zcode-1");
    }

    private void account(String code) {
        // Uid, name and code are the same on both sides; the profile test expects them back as
        // "5001 Lan".
        ZaloStandIn.setAccount(5001L, "Lan", code);
        server.zalo.setAccount("5001", "Lan", code);
    }

    private void launchLoginScreen() throws Exception {
        assertTrue(Host.launchNext(host).get() instanceof M6_ZaloLoginActivity);
    }

    @Test
    public void loginManagerZaloLoginAnswersTheCodeOrCancel() throws Exception {
        Object[] got = new Object[1];
        // The listener receives the uid and the code, which gives "5001 zcode-1".
        manager.ZaloLogin(host, (uid, code) -> got[0] = uid + " " + code);
        launchLoginScreen();
        Idle.until(() -> got[0] != null);
        assertEquals("5001 zcode-1", got[0]);

        ZaloStandIn.clear();
        got[0] = null;
        manager.ZaloLogin(host, (uid, code) -> got[0] = uid + " " + code);
        launchLoginScreen();
        Idle.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertNull(got[0]);
    }

    @Test
    public void socialProfileByNewLoginOrValidatedCachedCode() throws Exception {
        Object[] got = new Object[1];
        IZaloProfileCompleted listener = new IZaloProfileCompleted() {
            public void onSuccess(JSONObject profile) { got[0] = profile.optString("id") + " " + profile.optString("displayName"); }
            public void onFailure(int code, String message) { got[0] = code + " " + message; }
        };
        SocialManagement.getInstance().GetZaloProfile(host, listener);
        launchLoginScreen();
        Idle.until(() -> got[0] != null);
        assertEquals("5001 Lan", got[0]);

        // The game's Zalo login caches the code; then the app restarts.
        String[] session = new String[1];
        M6_LoginRequest.ZaloLogin(host, new IZaloLoginListener() {
            public void onComplete(String userID, String sessionID, String oauthCode, String socialID) { session[0] = sessionID; }
            public void onError(String message, String code) { session[0] = "error " + code; }
        });
        launchLoginScreen();
        Idle.until(() -> session[0] != null);
        // Cleared so that the game login's listener cannot receive the profile flow's login.
        M6_LoginConstants.zalologinlistener = null;

        got[0] = null;
        SocialManagement.getInstance().GetZaloProfile(host, listener);
        Idle.until(() -> got[0] != null);
        assertEquals("5001 Lan", got[0]);
        // The cached code is enough here: no activity is started, and the server sees exactly one
        // validate_oauth_code request.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(1, server.requests(StubServer.ZALO_OAUTH_HOST, "/v2/mobile/validate_oauth_code").size());

        server.zalo.revokeCode("zcode-1");
        // Once the cached code is revoked, validation fails, so a new login screen opens and
        // fetches the new code.
        account("zcode-2");
        got[0] = null;
        SocialManagement.getInstance().GetZaloProfile(host, listener);
        launchLoginScreen();
        Idle.until(() -> got[0] != null);
        assertEquals("5001 Lan", got[0]);
    }
}
