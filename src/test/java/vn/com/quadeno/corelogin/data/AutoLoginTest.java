/*
 * Robolectric tests of what the login does after a first sign-in: the guest counter forcing
 * account protection, notice and ban dialogs, promotion and event pages, and a rejected auto login
 * falling back to the form. Each test builds a VNGHost and sets the server's login answers first.
 * It then drives the screens with the statically imported dialog, text and click helpers. Finally
 * it checks both the signed-in result and the requests the server recorded.
 */
package vn.com.quadeno.corelogin.data;

import static com.tencent.imsdk.vng.login.VNGHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.m6.guestlogin.helper.DownloadDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.helper.NotifyDialog;
import com.android.m6.guestlogin.utils.FileUtils;
import com.facebook.FacebookStandIn;
import com.karumi.expandableselector.ExpandableSelector;
import com.quadeno.mb.sdk.R;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.unity.vng.VNGHelper;
import com.tencent.imsdk.vng.login.VNGHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testsupport.VngHost;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    /**
     * Signs in as a guest from the form and returns the new user id. Every call passes through the
     * auto-login screen first, as LoginFormTest.form does.
     */
    static String guest(VNGHost h) {
        LoginFormTest.form(h).findViewById(R.id.mto_btn_guest).performClick();
        return h.signedIn().channelUserId;
    }

    @Test
    public void guestCounterForcesProtectionUntilTheAccountIsProtected() {
        VNGHost h = new VNGHost();
        // With a limit of 1, the first guest sign-in already reaches it. The following auto login
        // therefore leads through the form to the forced-protection screen.
        h.server.login.setGuestCounter(1);
        String user = guest(h);
        h.login(false).next(M6_AutoLoginHandle.class);
        h.next(MTO_MainLoginActivity.class);
        MTO_ForcePAActivity pa = h.next(MTO_ForcePAActivity.class);
        ((EditText) pa.findViewById(R.id.etemail)).setText("me@mail.example");
        ((EditText) pa.findViewById(R.id.etpassword)).setText("pass123");
        ((EditText) pa.findViewById(R.id.etpasswordconfirm)).setText("pass12");
        // The confirmation differs from the password, so Agree shows the validation message
        // instead of protecting the account.
        pa.findViewById(R.id.btnAgree).performClick();
        assertEquals(pa.getString(R.string.title_validate_pass_protect_account), text(dialog(MessageDialog.class)));
        // Clears Robolectric's record of shown dialogs, so the next lookup finds the new dialog
        // rather than the validation one.
        ShadowDialog.reset();
        ((EditText) pa.findViewById(R.id.etpasswordconfirm)).setText("pass123");
        pa.findViewById(R.id.btnAgree).performClick();
        click(dialog(MessageDialog.class));
        assertEquals(user, h.signedIn().channelUserId);
        // After protection the account is mapped on the server and keeps its user id. The next
        // auto login stays on it instead of returning to the protection screen.
        assertTrue(h.server.login.account(user).mapped);
        assertEquals(user, LoginFormTest.auto(h).channelUserId);
    }

    @Test
    public void returningGuestOnTheFormCountsToTheLimitThenMayGoOnUnprotected() {
        VNGHost h = new VNGHost();
        // With a limit of 2, the first return through the form only counts: the host's counter
        // file reads 1. The next return reads 2 and shows the protection screen, where Continue
        // signs in unprotected.
        h.server.login.setGuestCounter(2);
        String user = guest(h);
        IMLogin.logout();
        assertEquals(user, guest(h));
        assertEquals("1", FileUtils.get(h.host, "counter"));
        IMLogin.logout();
        LoginFormTest.form(h).findViewById(R.id.mto_btn_guest).performClick();
        h.next(MTO_ForcePAActivity.class).findViewById(R.id.btnContinueToPlay).performClick();
        assertEquals(user, h.signedIn().channelUserId);
        assertEquals("2", FileUtils.get(h.host, "counter"));
    }

    @Test
    public void noticeShowsFirstAndClosingItGoesOnToTheLogin() {
        VNGHost h = new VNGHost();
        // A notice and one local push are set. The notice dialog must show before any screen
        // starts. Closing it continues to the auto-login screen and schedules exactly one alarm.
        h.server.login.setNotice("Maintenance tonight");
        h.server.login.addLocalPush(7, "Cfm", "Come back", "20:30");
        h.login(false);
        NotifyDialog d = dialog(NotifyDialog.class);
        assertEquals("Maintenance tonight", text(d));
        // peek leaves the queue as it is, so h.next below still finds the auto-login screen.
        assertNull(shadowOf(h.app).peekNextStartedActivity());
        click(d);
        h.next(M6_AutoLoginHandle.class);
        assertEquals(1, shadowOf((AlarmManager) h.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void banShowsTheDownloadAndStopsTheLogin() {
        VNGHost h = new VNGHost();
        // The dialog's button opens the store link with ACTION_VIEW. Nothing else starts, and the
        // host never receives a login result.
        h.server.login.setBan(true, "https://store.example/cfm", "Please update", "Update");
        h.login(false);
        DownloadDialog d = dialog(DownloadDialog.class);
        assertEquals("Please update", text(d));
        click(d);
        Intent i = shadowOf(h.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://store.example/cfm", i.getDataString());
        // getNextStartedActivity already removed the view intent, so this checks that no login
        // screen was queued after it.
        assertNull(shadowOf(h.app).peekNextStartedActivity());
        assertNull(h.result);
    }

    @Test
    public void promotionShowsBeforeTheLoginReachesTheHostAndLaterEventPagesOnlyClose() {
        VNGHost h = new VNGHost();
        // The first half checks that the promotion popup holds the login back from the host until
        // it is closed. The second half checks that an event page opened later from the platform
        // row only closes and causes no new host login.
        h.server.login.setPromotion("https://promo.example/p1");
        h.server.login.addEventButton(true, "https://promo.example/e1", 1);
        LoginFormTest.form(h).findViewById(R.id.mto_btn_guest).performClick();
        android.app.Dialog d = dialog(android.app.Dialog.class);
        // Waits until the server has recorded one Popup.show action. The host result stays null
        // until the popup's image is tapped.
        await(() -> h.server.actions("Popup.show").size() == 1);
        assertNull(h.result);
        view(d, v -> v instanceof ImageView).performClick();
        assertEquals(h.server.actions("Popup.show").get(0).p("userID"), h.signedIn().channelUserId);

        // Clearing the result and taking the /login request count as a baseline lets the final
        // assertions see only what the event page causes.
        h.result = null;
        int hostLogins = h.server.requests(StubServer.IMSDK_HOST, "/login").size();
        UnityPlayer.currentActivity = h.host;
        VNGHelper.initialize();
        VNGHelper.unityShowPlatform(3);
        ExpandableSelector[] row = new ExpandableSelector[1];
        // The selector appears only after looper work, so the search repeats under await. The
        // array hands the result out of the lambda.
        await(() -> (row[0] = VngHost.find(h.host.findViewById(android.R.id.content), ExpandableSelector.class)) != null);
        // Tapping tag 0 and then tag 1 leads to the event page, which loads in the WebView of the
        // newest dialog.
        row[0].findViewWithTag(0).performClick();
        row[0].findViewWithTag(1).performClick();
        WebView page = VngHost.latestWebView();
        assertEquals("https://promo.example/e1", shadowOf(page).getLastLoadedUrl());
        // Feeds the close URL straight to the page's WebViewClient, as a link tap inside the page
        // would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mto://close");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The deadline is fixed once, and the await then pumps the looper for a further second, so
        // a late login callback would arrive before the two assertions.
        long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        assertNull(h.result);
        assertEquals(hostLogins, h.server.requests(StubServer.IMSDK_HOST, "/login").size());
    }

    @Test
    public void rejectedAutoLoginEndsOnTheFormWhereFacebookCancelOffersARetry() {
        VNGHost h = new VNGHost();
        FacebookStandIn.setAccount("fb78", "Fb User", "fb@mail.example", "fbtoken2");
        LoginFormTest.form(h).findViewById(R.id.mto_btn_facebook).performClick();
        h.server.login.account(h.signedIn().channelUserId).oauthCode = "revoked";
        FacebookStandIn.clear();
        h.login(false).next(M6_AutoLoginHandle.class);
        MessageDialog d = dialog(MessageDialog.class);
        assertEquals("Login expired, please log in again", text(d));
        click(d);
        MTO_MainLoginActivity f = h.next(MTO_MainLoginActivity.class);
        // The cached Facebook entry is gone, so the form has no session to retry.
        assertNull(M6_LoginConstants.get(f, "FB_VN"));
        f.findViewById(R.id.mto_btn_facebook).performClick();
        assertEquals(f.getString(R.string.mto_network_error), text(dialog(MessageDialog.class)));
        // The single request is the first sign-in; the retry after the error sent none.
        assertEquals(1, h.server.requests(StubServer.PP_HOST, "/api/login/createGameSession/facebook").size());
    }
}
