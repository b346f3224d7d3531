/*
 * Robolectric tests of the login form's sign-in paths: Zalo, Facebook, ZingID user name and
 * password, guest protection and recovery, the login management's Zalo call with its errors and
 * retry, and double taps. Tests reach the form through form, which passes the auto-login screen
 * first. After a sign-in, auto checks that the next host login reuses the cached channel. The
 * server's recorded requests then show which backend calls were made and how often.
 */
package vn.com.quadeno.corelogin.data;

import static com.tencent.imsdk.vng.login.VNGHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.M6_ZaloLoginActivity;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.facebook.FacebookStandIn;
import com.quadeno.mb.sdk.R;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;
import com.ralravel.zalo.zalosdk.oauth.ZaloStandIn;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.vng.login.VNGHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LoginBackend;
import stubserver.StubServer;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {
    /**
     * The auto-login screen is taken before the form because h.next expects the screens in the
     * order they were started.
     */
    static MTO_MainLoginActivity form(VNGHost h) {
        h.login(false).next(M6_AutoLoginHandle.class);
        return h.next(MTO_MainLoginActivity.class);
    }

    /**
     * Both fields are overwritten each time; an empty password is typed as is.
     */
    static void type(MTO_MainLoginActivity f, String user, String password) {
        ((EditText) f.findViewById(R.id.mto_et_username)).setText(user);
        ((EditText) f.findViewById(R.id.mto_et_password)).setText(password);
    }

    /** The next login of the host is the auto login of the cached channel. */
    static IMLoginResult auto(VNGHost h) {
        // Starts the same way as form, but takes no form screen, so signedIn reports the account
        // the auto login reused.
        h.login(false).next(M6_AutoLoginHandle.class);
        return h.signedIn();
    }

    /** The last argument (social id) each login listener got. */
    static List<String> socialIds() {
        // The listener stays on the static observers list for the rest of the test. ids therefore
        // fills only with logins that finish after this call.
        final List<String> ids = new ArrayList<>();
        M6_LoginManager.observers.add(new M6_LoginManager.OnLoginListener() {
            public void onLoginSuccessful(String u, String n, String s, String t, String c, String tok, String exp, String gg, String social) {
                ids.add(social);
            }
            public void onLoginCanceled() {}
            public void onLoginFailed(int code, String message) {}
        });
        return ids;
    }

    @Test
    public void zaloSignsInTheStandInAccountThenLogsInAutomatically() {
        VNGHost h = new VNGHost();
        // The same id, name and code are set on the client side and on the server, so the code the
        // client returns is accepted.
        ZaloStandIn.setAccount(4242L, "Zalo User", "zcode1");
        h.server.zalo.setAccount("4242", "Zalo User", "zcode1");
        form(h).findViewById(R.id.mto_btn_zalo).performClick();
        h.next(M6_ZaloLoginActivity.class);
        IMLoginResult r = h.signedIn();
        LoginBackend.Account a = h.server.login.socialAccount("ZL", "4242");
        assertEquals(a.userID, r.channelUserId);
        assertEquals("VNG_ZL", r.channel);
        // Registered after the first sign-in, so ids.get(0) is the social id delivered by the auto
        // login.
        List<String> ids = socialIds();
        assertEquals(a.userID, auto(h).channelUserId);
        // A total of one zalo session request shows the auto login reused the cache instead of
        // asking for a new game session.
        assertEquals(1, h.server.requests(StubServer.PP_HOST, "/api/login/createGameSession/zalo").size());
        assertEquals("4242", ids.get(0));
    }

    @Test
    public void facebookSignsInTheStandInAccountThenLogsInAutomatically() {
        VNGHost h = new VNGHost();
        FacebookStandIn.setAccount("fb77", "Fb User", "fb@mail.example", "fbtoken1");
        form(h).findViewById(R.id.mto_btn_facebook).performClick();
        IMLoginResult r = h.signedIn();
        assertEquals(h.server.login.socialAccount("FB", "fb77").userID, r.channelUserId);
        assertEquals("VNG_FB", r.channel);
        assertEquals("fbtoken1", r.channelToken);
        // The token reaches the SDK host's login request as Access_Token, as well as the result's
        // channelToken.
        assertEquals("fbtoken1", h.server.requests(StubServer.IMSDK_HOST, "/login/").get(0).p("Access_Token"));
        List<String> ids = socialIds();
        assertEquals(r.channelUserId, auto(h).channelUserId);
        assertEquals("fb77", ids.get(0));
    }

    @Test
    public void zingIdSignsInWithUserNameAndPasswordThenLogsInAutomatically() {
        VNGHost h = new VNGHost();
        LoginBackend.Account a = h.server.login.createZingAccount("zuser", "secret1", 631152000L);
        // Disabling the GOOGLE channel on the server hides its button on the form.
        h.server.login.setLoginChannel("GOOGLE", false);
        MTO_MainLoginActivity f = form(h);
        assertEquals(View.GONE, f.findViewById(R.id.mto_btn_google).getVisibility());
        type(f, "zuser", "wrong-pass");
        // A wrong password shows the server's error and leaves the form open, so the second try
        // uses the same activity.
        f.findViewById(R.id.mto_btn_zingid).performClick();
        assertEquals("Wrong user name or password", text(dialog(MessageDialog.class)));
        type(f, "zuser", "secret1");
        f.findViewById(R.id.mto_btn_zingid).performClick();
        IMLoginResult r = h.signedIn();
        assertEquals(a.userID, r.channelUserId);
        assertEquals("VNG_ZM", r.channel);
        assertEquals(a.userID, auto(h).channelUserId);
        // Again only one zing session request was made: the auto login did not repeat the password
        // sign-in.
        assertEquals(1, h.server.requests(StubServer.PP_HOST, "/api/login/createGameSession/zing").size());
    }

    @Test
    public void guestProtectsRecoversAndAsksForANewPassword() {
        VNGHost h = new VNGHost();
        form(h).findViewById(R.id.mto_btn_guest).performClick();
        // The guest's id is kept to show that protecting, and later recovering with the same email
        // and password, both land on this account.
        String user = h.signedIn().channelUserId;
        IMLogin.logout();
        MTO_MainLoginActivity f = form(h);
        type(f, "me@mail.example", "pass123");
        // Protection runs from the form after a logout. The dialog names the email, and closing it
        // finishes signing in as the same guest, now mapped.
        f.findViewById(R.id.mto_btn_protect_guest).performClick();
        MessageDialog d = dialog(MessageDialog.class);
        assertTrue(text(d).contains("me@mail.example"));
        click(d);
        assertEquals(user, h.signedIn().channelUserId);
        assertTrue(h.server.login.account(user).mapped);
        IMLogin.logout();
        f = form(h);
        type(f, "me@mail.example", "pass123");
        // Recovering with the same credentials returns the protected guest with no dialog to
        // close.
        f.findViewById(R.id.mto_btn_recover_guest).performClick();
        assertEquals(user, h.signedIn().channelUserId);
        IMLogin.logout();
        f = form(h);
        // With an empty password, tapping forgot sends one password mail to the typed address and
        // shows a dialog naming it.
        type(f, "me@mail.example", "");
        f.findViewById(R.id.mto_tv_forgot).performClick();
        assertTrue(text(dialog(MessageDialog.class)).contains("me@mail.example"));
        assertEquals("[me@mail.example]", h.server.login.passwordMails().toString());
    }

    @Test
    public void zaloLoginOfTheLoginManagementAsksZaloThenVerifiesTheCache() {
        VNGHost h = new VNGHost();
        ZaloStandIn.setAccount(4243L, "Zalo Two", "zcode2");
        h.server.zalo.setAccount("4243", "Zalo Two", "zcode2");
        final List<String> got = new ArrayList<>();
        IZaloLoginListener l = new IZaloLoginListener() {
            public void onComplete(String user, String session, String code, String social) { got.add(user + "/" + social); }
            public void onError(String message, String code) { got.add(code); }
        };
        // The first call opens the Zalo screen. The second answers from the cache without a
        // screen, so the server still counts one session request.
        M6_LoginManagement.ZaloLogin(h.host, l);
        h.next(M6_ZaloLoginActivity.class);
        await(() -> got.size() == 1);
        M6_LoginManagement.ZaloLogin(h.host, l);
        await(() -> got.size() == 2);
        String user = h.server.login.socialAccount("ZL", "4243").userID;
        // Both callbacks gave the same user id and Zalo id 4243.
        assertEquals("[" + user + "/4243, " + user + "/4243]", got.toString());
        assertEquals(1, h.server.requests(StubServer.PP_HOST, "/api/login/createGameSession/zalo").size());
    }

    /** Opens the Zalo login screen, then Zalo answers it with this error, before its own answer. */
    static M6_ZaloLoginActivity zaloFails(VNGHost h, int error) {
        // Waits for the Zalo screen's intent, then builds that screen and hands Zalo an error
        // result directly, with 0x5A10 as the request code and the error as an extra.
        await(() -> shadowOf(h.app).peekNextStartedActivity() != null);
        // Only create() runs, so the screen is not resumed when the error arrives.
        M6_ZaloLoginActivity z = Robolectric.buildActivity(M6_ZaloLoginActivity.class,
                shadowOf(h.app).getNextStartedActivity()).create().get();
        ZaloSDK.Instance.onActivityResult(z, 0x5A10, Activity.RESULT_CANCELED, new Intent().putExtra("error", error));
        return z;
    }

    @Test
    public void zaloErrorsReachTheCallerAndItsRetryKeepsTheScreenOpen() {
        VNGHost h = new VNGHost();
        final List<String> got = new ArrayList<>();
        IZaloLoginListener l = new IZaloLoginListener() {
            public void onComplete(String user, String session, String code, String social) { got.add(social); }
            public void onError(String message, String code) { got.add(message); }
        };
        M6_LoginManagement.ZaloLogin(h.host, l);
        zaloFails(h, -1023); // the Zalo app is too old
        // The first error reached the listener exactly once.
        assertEquals(1, got.size());
        ZaloStandIn.setAccount(4244L, "Zalo Three", "zcode3");
        h.server.zalo.setAccount("4244", "Zalo Three", "zcode3");
        M6_LoginManagement.ZaloLogin(h.host, l);
        // After -1004 the Zalo screen stays open. Its login then completes with the new account,
        // so 4244 arrives as the second callback.
        assertFalse(zaloFails(h, -1004).isFinishing());
        await(() -> got.size() == 2);
        assertEquals("4244", got.get(1));
    }

    @Test
    public void aSecondTapWhileSigningInLeavesNoLoadingDialogOpen() {
        VNGHost h = new VNGHost();
        MTO_MainLoginActivity f = form(h);
        type(f, "nobody", "wrong-pass");
        // Dialogs shown before the taps are excluded, so only loading dialogs opened by these two
        // taps are checked.
        List<Dialog> earlier = new ArrayList<>(ShadowDialog.getShownDialogs());
        f.findViewById(R.id.mto_btn_zingid).performClick();
        f.findViewById(R.id.mto_btn_zingid).performClick();
        // Passes once two message dialogs have been shown and no loading dialog opened by the taps
        // is still showing.
        await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MessageDialog).count() == 2
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing() && !earlier.contains(d)));
    }
}
