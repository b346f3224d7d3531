/*
 * Tests guest login, session requests, mapping a guest to an email account, recovery and the
 * forgotten-password form against StubServer's LoginBackend. Answer implements all three listeners
 * and records whichever callback arrives. Each test resets the server and initialises the SDK in
 * the production environment on a fresh activity. login() runs a guest request and waits for its
 * answer. The form tests fill and click the latest dialog through its view ids and read results
 * both from the dialog and from the server's recorded actions.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_GuestLoginListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.ui.ForgetPasswordUI;
import com.android.m6.guestlogin.ui.LoginUI;
import com.android.m6.guestlogin.ui.RegisterUI;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.ShareReference;
import com.android.m6.guestlogin.utils.Utilities;
import com.quadeno.mb.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LoginBackend;
import stubserver.StubServer;
import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class M6_GuestLoginTest {
    /** Records the one answer of a guest, mapping or recovery call. */
    static class Answer implements M6_GuestLoginListener, M6_MappingListener, M6_RecoverListener {
        String userID, name, third, sessionID, code, message;
        /**
         * Starts at -1, so an assertion of 0 proves that the guest callback delivered the value.
         */
        int map = -1;
        /**
         * Every callback path sets this, and it is the condition all waits use.
         */
        boolean done;

        @Override public void onResult(String userID, String name, String sessionID, int map) {
            set(userID, name, null, sessionID);
            this.map = map;
        }
        @Override public void onResult(String userID, String name, String email, String sessionID) {
            set(userID, name, email, sessionID);
        }
        @Override public void onError(String code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }
        @Override public void onCancel(String userID, String sessionID) {
            // A cancel is recorded as an error with code "cancel" and no message.
            onError("cancel", null);
        }
        private void set(String u, String n, String t, String s) {
            // `third` holds the email from mapping or recovery, and stays null for a guest answer.
            userID = u; name = n; third = t; sessionID = s; done = true;
        }
    }

    private StubServer server;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.reset();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        M6_GuestLogin.initSDK(act, M6_GuestLogin.PRODUCTION_ENVIRONMENT);
    }

    private static Answer login() {
        Answer a = new Answer();
        M6_GuestLogin.requestLogin("GU", a);
        Idle.until(() -> a.done);
        return a;
    }

    private static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Every text the dialog shows, joined. */
    private static String texts(View v) {
        // A TextView yields its text plus a separator, groups recurse over their children in
        // order, and other views add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void newGuestThenStoredSessionThenChangedFile() {
        assertTrue(M6_GuestLogin.getActive() != null);
        Answer first = login();
        assertNull(first.code);
        LoginBackend.Account acc = server.login.account(first.userID + "-0");
        assertEquals("guest_" + first.userID, first.name);
        assertEquals(0, first.map);
        assertTrue(server.login.sessionValid(acc.userID, first.sessionID));
        // The stored "GU_m" value goes from "1" after the first login to "2" after the second.
        assertEquals("1", ShareReference.getSes(act, "GU_m"));

        Answer again = login();
        assertEquals(first.userID, again.userID);
        // A repeat login keeps the user id but gets a new, valid session, while the server records
        // only one SendUserID call and one account.
        assertNotEquals(first.sessionID, again.sessionID);
        assertTrue(server.login.sessionValid(acc.userID, again.sessionID));
        assertEquals(1, server.actions("Createv2.SendUserID").size());
        assertEquals(1, server.login.accounts().size());
        assertEquals("2", ShareReference.getSes(act, "GU_m"));

        // Overwriting the stored file makes the next login fail at once, with no wait needed, with
        // code -4.
        ShareReference.writeFile(act, "changed");
        Answer bad = new Answer();
        M6_GuestLogin.requestLogin("GU", bad);
        assertEquals("-4", bad.code);
        assertEquals("Data changed", bad.message);
    }

    @Test
    public void guestLoginErrors() {
        // no connection: the login host of an unknown game does not resolve
        FileUtils.set(act, "offline", Constants.GAMEID);
        Answer off = login();
        assertEquals("0", off.code);
        assertEquals(act.getString(R.string.mto_network_error), off.message);
        // Setting "cfm" brings back a game id whose login host resolves.
        FileUtils.set(act, "cfm", Constants.GAMEID);

        Answer first = login();
        // Once the session has been expired on the server, a login with the stored session gets
        // ERR_UNKNOWN_SESSION.
        server.login.expireSession(first.sessionID);
        Answer expired = login();
        assertEquals(String.valueOf(LoginBackend.ERR_UNKNOWN_SESSION), expired.code);
        assertEquals("Invalid session", expired.message);
    }

    @Test
    public void requestSessionWithOauthCode() {
        LoginBackend.Account zing = server.login.createZingAccount("player1", "secret99", 0);
        zing.oauthCode = "code-1";
        Answer ok = new Answer();
        // A session is issued only when the code matches the account's oauth code; any other code
        // gets ERR_UNKNOWN_SESSION.
        Utilities.requestSession(act, "ZM", zing.userID, "code-1", ok);
        Idle.until(() -> ok.done);
        assertEquals(zing.userID, ok.userID);
        assertTrue(server.login.sessionValid(zing.userID, ok.sessionID));

        Answer wrong = new Answer();
        Utilities.requestSession(act, "ZM", zing.userID, "other", wrong);
        Idle.until(() -> wrong.done);
        assertEquals(String.valueOf(LoginBackend.ERR_UNKNOWN_SESSION), wrong.code);
    }

    /** The recovery and forgotten-password forms over the whole screen. */
    @Test
    public void fullScreenFormsShow() {
        LoginUI login = new LoginUI(act, false, new Answer());
        login.show();
        ForgetPasswordUI forget = new ForgetPasswordUI(act, false);
        forget.show();
        RegisterUI register = new RegisterUI(act, false, null);
        register.show();
        // All three forms are open at once, and each must show its own key view.
        assertTrue(login.findViewById(R.id.forgotPass).isShown() && forget.findViewById(R.id.edtEM).isShown()
                && register.findViewById(R.id.btnRegister).isShown());
    }

    @Test
    public void mappingThenRecoveryAndForgetPassword() {
        Answer guest = login();
        Answer mapped = new Answer();
        M6_GuestLogin.mappingAccount(mapped);
        Dialog reg = ShadowDialog.getLatestDialog();
        TextView error = (TextView) reg.findViewById(R.id.txtvError);
        type(reg, R.id.edtEM, "player@mail.example");
        type(reg, R.id.showPasswordAsPlainText, "123456");
        click(reg, R.id.btnRegister);
        // "123456" is rejected as too simple, and a mismatched confirmation is rejected next;
        // neither attempt reaches the server.
        assertEquals(act.getString(R.string.mto_register_pass_too_simple_error), error.getText().toString());
        type(reg, R.id.showPasswordAsPlainText, "Str0ngPass");
        type(reg, R.id.edtPasswordConfirm, "Str0ngPas");
        click(reg, R.id.btnRegister);
        assertEquals(act.getString(R.string.mto_register_pass_not_match_error), error.getText().toString());
        assertEquals(0, server.actions("Mappingv2.updateInfo").size());
        type(reg, R.id.edtPasswordConfirm, "Str0ngPass");
        click(reg, R.id.btnRegister);
        Idle.until(() -> mapped.done);
        // Mapping keeps the guest's user id and session and adds the email.
        assertEquals(guest.userID, mapped.userID);
        assertEquals("player@mail.example", mapped.third);
        assertEquals(guest.sessionID, mapped.sessionID);
        // After mapping, a guest login reports map 1.
        assertEquals(1, login().map);

        Answer recovered = new Answer();
        M6_GuestLogin.recoverAccount(act, recovered);
        Dialog loginUI = ShadowDialog.getLatestDialog();
        type(loginUI, R.id.edtEM, "player@mail.example");
        type(loginUI, R.id.showPasswordAsPlainText, "WrongPass");
        click(loginUI, R.id.btnRegister);
        // The wait ends only after the server has seen one recoverData call and a dialog shows the
        // wrong-password error.
        Idle.until(() -> server.actions("Mappingv2.recoverData").size() == 1
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Wrong email or password"));
        click(loginUI, R.id.forgotPass);
        Dialog forget = ShadowDialog.getLatestDialog();
        type(forget, R.id.edtEM, "player@mail.example");
        click(forget, R.id.btnRegister);
        // Submitting the forgotten-password form closes it, records one mail on the server and
        // shows a dialog naming the address.
        Idle.until(() -> !forget.isShowing());
        assertEquals(1, server.login.passwordMails().size());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("player@mail.example"));
        // The recovery form is still open, so the correct password is typed into it.
        type(loginUI, R.id.showPasswordAsPlainText, "Str0ngPass");
        click(loginUI, R.id.btnRegister);
        Idle.until(() -> recovered.done);
        assertEquals(guest.userID, recovered.userID);
        assertEquals("player@mail.example", recovered.third);
        // the file holds the recovered session (the earlier one ended when recovery issued it)
        assertEquals(guest.userID, login().userID);

    }
}
