/*
 * Runs the VNG login plug-in end to end through VNGHost. A guest sign-in goes through
 * M6_AutoLoginHandle and MTO_MainLoginActivity, while channel logins are injected by calling the
 * login manager's loginSucessed directly. After each login the plug-in requests /login/guid from
 * the IMSDK host. The tests check what the StubServer received and what the host callback, IMLogin
 * and IMLoginSqlLiteHelper hold. Host rejections, network failures and bad replies must all reach
 * the callback as IMException values with their codes and messages.
 */
package com.tencent.imsdk.vng.login;

import static com.tencent.imsdk.vng.login.VNGHost.await;
import static org.junit.Assert.*;

import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.utils.FileUtils;
import com.quadeno.mb.sdk.R;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMLoginSqlLiteHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Http;
import stubserver.LoginBackend;
import stubserver.StubServer;
import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class VNGLoginTest {
    /**
     * In strict mode the caller reads the outcome with failed, so this returns null.
     */
    static IMLoginResult guest(VNGHost h, boolean strict) {
        h.login(strict).next(M6_AutoLoginHandle.class);
        // Clicking the guest button on the login form starts the guest flow.
        h.next(MTO_MainLoginActivity.class).findViewById(R.id.mto_btn_guest).performClick();
        return strict ? null : h.signedIn();
    }

    /** The login SDK reports a channel login (as its screens do through loginSucessed). */
    static void channelLogin(String user, String session, String type, String authCode) {
        // Only user, session, type and authCode vary. The name, "VN", "tok", "3600" and "sid" are
        // fixed, and "tok" later appears as channelToken.
        VNGLogin.getLoginManager().loginSucessed(user, "Name", session, type, "VN", "tok", "3600", authCode, "sid");
    }

    @Test
    public void guestSignInOnFreshInstallEndsWithTheHostsLogin() {
        VNGHost h = new VNGHost();
        IMLoginResult r = guest(h, false);
        LoginBackend.Account a = h.server.login.account(r.channelUserId);
        assertEquals("GU", a.type);
        // A fresh install signs in as a guest with type "GU", reported as channel "VNG_GU" with
        // channelId 21.
        assertEquals("VNG_GU", r.channel);
        assertEquals(21, r.channelId);
        // The expected openId is computed from the same inputs, channel id "21" and the account's
        // userID.
        assertEquals(h.server.host.openId("21", a.userID), r.openId);
        assertEquals(h.server.host.token(r.openId), r.guidToken);
        // The channel session id is passed on to the game inside retExtraJson.
        assertTrue(r.retExtraJson.contains("\"sessionId\" : \"" + a.sessionID + "\""));
        // Along with the login, the server receives the game id, the game version, one device
        // token push and a log carrying the user id.
        assertEquals("cfm", h.server.requests(StubServer.IMSDK_HOST, "/login/guid").get(0).p("gameID"));
        assertEquals("1.0.0.1", h.server.actions("Log.writeLogOpenApp").get(0).p("game_version"));
        assertEquals(1, h.server.actions("DeviceToken.push").size());
        assertEquals(a.userID, h.server.actions("Log.writeLog").get(0).p("userID"));
        // The newest login channel is saved as the type with "_VN" appended, here "GU_VN".
        assertEquals("GU_VN", M6_LoginConstants.get(h.host, M6_LoginConstants.NEWEST_LOGIN_CHANNEL));
        // The result is kept both in memory and in the SQLite store keyed by VNGLogin's class
        // name.
        assertEquals(r.openId, IMLogin.getLoginResult().openId);
        assertEquals(r.openId, IMLoginSqlLiteHelper.GetLoginData(h.host, VNGLogin.class.getName()).openId);
    }

    @Test
    public void logoutThenReturningGuestGetsTheSameAccount() {
        VNGHost h = new VNGHost();
        String user = guest(h, false).channelUserId;
        // Logout must clear the in-memory result, the stored row, the newest channel and the saved
        // userId.
        IMLogin.logout();
        assertNull(IMLogin.getLoginResult());
        assertNull(IMLoginSqlLiteHelper.GetLoginData(h.host, VNGLogin.class.getName()));
        assertNull(M6_LoginConstants.get(h.host, M6_LoginConstants.NEWEST_LOGIN_CHANNEL));
        assertNull(FileUtils.getLastestSupport(h.host, "userId"));
        IMLoginResult r = guest(h, false); // the form again, not the auto login
        assertEquals(user, r.channelUserId);
        // Only one createGameSession/guest request was sent across both sign-ins, and the first
        // account's session is still valid.
        assertEquals(1, h.server.requests(StubServer.PP_HOST, "/api/login/createGameSession/guest").size());
        assertTrue(h.server.login.sessionValid(user, h.server.login.account(user).sessionID));
    }

    @Test
    public void hostRejectionsAndBadRepliesReachTheCallback() {
        VNGHost h = new VNGHost();
        guest(h, true);
        // Strict mode makes the host reject the login with error 5 and a message about the missing
        // account.
        IMException e = h.failed();
        assertEquals(5, e.errorCode);
        assertEquals(5, e.imsdkRetCode);
        assertEquals("No account bound to this channel user", e.getMessage());
        String user = h.server.login.accounts().get(0).userID;
        String session = h.server.login.account(user).sessionID;
        // Each later attempt clears result first, so failed waits for the new answer.
        h.result = null;
        // An unknown session fails the channel session check.
        channelLogin(user, "expired", "GU_VN", "");
        assertEquals("Invalid channel session", h.failed().getMessage());
        // Once the game is registered under "999", the host's reply mentions the key store.
        h.server.host.registerGame("999");
        h.result = null;
        channelLogin(user, session, "GU_VN", "");
        assertTrue(h.failed().getMessage().contains("key store"));
        // reset undoes that registration, and breakNextReply then corrupts only the next reply,
        // which produces the parse error.
        h.server.reset();
        h.server.host.breakNextReply();
        h.result = null;
        channelLogin(user, session, "GU_VN", "");
        assertEquals("parse server return data error", h.failed().getMessage());
        h.result = null;
        // An empty session id gives error 11.
        channelLogin(user, "", "GU_VN", "");
        assertEquals(11, h.failed().errorCode);
    }

    @Test
    public void googleTwoStepBindsWithTheAuthCodeAfterTheFirstRequestFails() {
        VNGHost h = new VNGHost();
        String user = guest(h, false).channelUserId;
        String session = h.server.login.account(user).sessionID;
        h.result = null;
        channelLogin(user, session, "GG_VN", "");
        assertEquals("Google account not bound, send its authCode", h.failed().getMessage());
        // Three guid requests have been sent in total by this point.
        assertEquals(3, h.server.requests(StubServer.IMSDK_HOST, "/login/guid").size());
        h.result = null;
        channelLogin(user, session, "GG_VN", "gg-auth");
        IMLoginResult r = h.signedIn();
        assertEquals("VNG_GG", r.channel);
        assertEquals("tok", r.channelToken);
        List<Http.Request> sent = h.server.requests(StubServer.IMSDK_HOST, "/login/guid");
        // Index 3 carries no authCode and index 4 carries "gg-auth". So this attempt first sends
        // the request without the code and then sends it again with the code.
        assertFalse(sent.get(3).params.containsKey("authCode"));
        assertEquals("gg-auth", sent.get(4).p("authCode"));
        h.result = null;
        channelLogin(user, session, "GG_VN", "gg-auth");
        h.signedIn();
        // After a repeat with the same code, the total is 6.
        assertEquals(6, h.server.requests(StubServer.IMSDK_HOST, "/login/guid").size());
    }

    @Test
    public void networkFailuresAndCancelReachTheCallback() {
        VNGHost h = new VNGHost();
        h.server.setUnavailable(true);
        h.login(false);
        IMException e = h.failed();
        // With the server unavailable, the first login fails with error 3, imsdk code 9999 and
        // third-party code 400.
        assertEquals(3, e.errorCode);
        assertEquals(9999, e.imsdkRetCode);
        assertEquals(400, e.thirdRetCode);
        h.result = null;
        channelLogin("1000001", "s", "GU_VN", "");
        e = h.failed();
        // A channel login fails differently, with error 4 and third-party code 503.
        assertEquals(4, e.errorCode);
        assertEquals(503, e.thirdRetCode);
        h.server.setUnavailable(false);
        h.login(false).next(M6_AutoLoginHandle.class);
        // Backing out of the login form reports onCancel, which is stored as "cancel".
        h.next(MTO_MainLoginActivity.class).onBackPressed();
        await(() -> h.result != null);
        assertEquals("cancel", h.result);
    }

    @Test
    public void loginTwiceWhileLoadingLeavesNoLoadingDialogOpen() {
        VNGHost h = new VNGHost();
        h.server.setUnavailable(true);
        h.login(false);
        // A second login while the first is still loading must not leave a loading dialog open.
        h.login(false);
        h.failed();
        // At least one LoadingDialog was shown, and none is still showing after the failure.
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog)
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }
}
