/*
 * Drives the SDK's web-page dialogs under Robolectric and checks the exact URLs they load, how
 * they close, and what they do with links. Each test reads the WebView that VngHost reports as the
 * latest, inspects its last loaded URL, and simulates the close button, the back key or a link
 * through the WebView's own client. The stored login written before each test supplies the token,
 * accType and userId that the expected URLs carry.
 */
package com.android.m6.guestlogin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.model.nH;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.Utilities;
import com.quadeno.mb.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testsupport.VngHost;
import vn.com.quadeno.eventbutton.CustomerSupport2;
import vn.com.quadeno.eventbutton.GrossPromotion2;

@RunWith(RobolectricTestRunner.class)
public class WebDialogsTest {
    /**
     * A store page link. The promotion pages' clients take it over and start an activity for it
     * instead of loading it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.gs5.cfm";
    private Activity act;
    private String base;

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        Utilities.parse(act, act.getAssets().open("VNGConfiguration.ref"));
        // Stores a last login of type GU with token tok and user 1000042. The expected URLs echo
        // these values, and the user id and type also feed the expected signatures.
        FileUtils.storeLastestSocial(act, "GU", "tok", "1000042", "GU");
        // Every expected URL below starts from this prefix.
        base = Constants.getURL(act);
    }

    private static WebView web() {
        return VngHost.latestWebView();
    }

    private static String url() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /** The close button sits next to the page. */
    private static void close() {
        ((ViewGroup) web().getParent()).getChildAt(1).performClick();
    }

    /**
     * Asks the WebView's client whether it takes over the given URL. True means the client handled
     * the URL itself; false leaves the WebView to load it.
     */
    private static boolean navigate(String url) {
        WebViewClient client = shadowOf(web()).getWebViewClient();
        return client.shouldOverrideUrlLoading(web(), url);
    }

    @Test
    public void customerSupportSignsUserAndTime() {
        CustomerSupport.show(act, "Hero", "null", "G", "hi", "s1");
        // The timestamp is read back from the URL itself, from between &ts= and the next &,
        // because the page fixes it at show time.
        Matcher ts = Pattern.compile("&ts=(\\d+)&").matcher(url());
        assertTrue(url(), ts.find());
        // The expected sig is nH.a applied to the user id, the account type and that same ts, in
        // this order.
        String sig = nH.a(new String[] {"1000042", "GU", ts.group(1)});
        // The level argument "null" is sent as an empty level=, while the other arguments pass
        // through unchanged.
        assertEquals(base + "/?do=Cskh.show&token=tok&accType=GU&userId=1000042&os=android&packageName=com.gs5.cfm"
                + "&deviceId=robolectric&rolename=Hero&level=&guild=G&content=hi&serverid=s1&sig=" + sig
                + "&ts=" + ts.group(1) + "&gameID=cfm", url());
        Dialog dialog = ShadowDialog.getLatestDialog();
        close();
        assertFalse(dialog.isShowing());

        // LoadWebView loads the given URL as it is, with no login values added, and the back key
        // closes its dialog.
        CustomerSupport.LoadWebView(act, "https://login.cfm.g6.gamesdk.example/?do=WebView.show");
        assertEquals("https://login.cfm.g6.gamesdk.example/?do=WebView.show", url());
        dialog = ShadowDialog.getLatestDialog();
        web().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showWebViewSignsRoleWithSecret() {
        // The spaces around the role name are trimmed before the name is signed and before it is
        // sent.
        ShowWebView.show(act, " Dark Hero ", "30", "G", "s1", "r9");
        // Every input to nH.a carries a trailing #, and the game id also carries a leading one.
        // The empty content contributes a lone #, and the list ends with a fixed string that never
        // appears in the URL.
        String sig = nH.a(new String[] {"#cfm#", "Dark Hero#", "30#", "G#", "s1#", "1000042#", "GU#", "#", "r9#",
                "cfmpaymentsecret0001"});
        // Unlike CustomerSupport, this path has no slash before ?do=, spaces are encoded as +, and
        // content appears with no = at all.
        assertEquals(base + "?do=WebView.show&sig=" + sig + "&token=tok&accType=GU&userId=1000042&os=android"
                + "&packageName=com.gs5.cfm&deviceId=robolectric&rolename=Dark+Hero&level=30&guild=G&content"
                + "&serverid=s1&roleID=r9&gameID=cfm", url());
    }

    @Test
    public void eventButtonPagesCloseAndRestoreButtons() {
        // The button is hidden and fully transparent before the page opens, so a restore shows in
        // both its visibility and its alpha.
        ImageButton faded = new ImageButton(act);
        faded.setAlpha(0f);
        faded.setVisibility(View.GONE);
        List<ImageButton> buttons = Arrays.asList(faded);
        // CustomerSupport2 sends the same fields as CustomerSupport but with no sig, ts or gameID.
        CustomerSupport2.show(act, "Hero", "30", "G", "hi", "s1", buttons);
        assertEquals(base + "/?do=Cskh.show&token=tok&accType=GU&userId=1000042&os=android&packageName=com.gs5.cfm"
                + "&deviceId=robolectric&rolename=Hero&level=30&guild=G&content=hi&serverid=s1", url());
        Dialog dialog = ShadowDialog.getLatestDialog();
        close();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, faded.getVisibility());
        assertEquals(1f, faded.getAlpha(), 0f);

        // The button is hidden again before each page, so each close is seen to restore it on its
        // own.
        faded.setVisibility(View.GONE);
        GrossPromotion2.show(act, "https://promo.example/e", buttons);
        assertEquals("https://promo.example/e", url());
        // The store link is handled by starting an activity, while an ordinary link is left to the
        // WebView.
        assertTrue(navigate(STORE));
        assertEquals(STORE, shadowOf(act).getNextStartedActivity().getDataString());
        assertFalse(navigate("https://promo.example/next"));
        close();
        assertEquals(View.VISIBLE, faded.getVisibility());
        faded.setVisibility(View.GONE);
        GrossPromotion2.show(act, "https://promo.example/f", buttons);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(navigate("mto://close"));
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, faded.getVisibility());

        // Reserved characters arrive encoded; back closes as the close button does.
        faded.setVisibility(View.GONE);
        // In this URL a space becomes %20 rather than +, & becomes %26 and # becomes %23, so these
        // values cannot split the query.
        CustomerSupport2.show(act, "Dark Hero", "30", "A&B", "#1", "s1", buttons);
        assertTrue(url(), url().endsWith("&rolename=Dark%20Hero&level=30&guild=A%26B&content=%231&serverid=s1"));
        web().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, faded.getVisibility());
    }

    @Test
    public void promotionClosesOnPageRequestAndOpensStore() {
        GrossPromotion.show(act, "https://promo.example/p");
        assertEquals("https://promo.example/p", url());
        assertTrue(navigate(STORE));
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        assertFalse(navigate("https://promo.example/next"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(navigate("mto://close"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forceMappingDialogShowsTextAndCloses() {
        // The text set before show ends up in the message view, and the mapping button dismisses
        // the dialog.
        ForceMappingDiaLog dialog = new ForceMappingDiaLog(act);
        dialog.setText("Protect your account");
        dialog.show();
        assertEquals("Protect your account",
                ((TextView) dialog.findViewById(R.id.payment_message_textview)).getText().toString());
        dialog.findViewById(R.id.btnMapping).performClick();
        assertFalse(dialog.isShowing());
    }
}
