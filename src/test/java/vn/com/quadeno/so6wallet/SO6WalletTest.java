/*
 * Runs SO6Wallet payments under Robolectric against StubServer and checks both the result dialog
 * text and the listener callbacks. The listener only appends each callback's name to outcomes, so
 * a test asserts the whole callback sequence as one list string. pay starts an order and lets the
 * test set the server's verdict on it before the app goes on. Each pay needs one result call after
 * it, which reads and dismisses the dialog. ZmpService's paid and processing flags choose what
 * billing reports, and tearDown clears them.
 */
package vn.com.quadeno.so6wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.Idle;
import vn.zg.py.zmpsdk.ZmpService;
import vn.zg.py.zmpsdk.entity.ZPPtInfo;
import vn.zg.py.zmpsdk.entity.ZPPtItem;

@RunWith(RobolectricTestRunner.class)
public class SO6WalletTest {
    /**
     * Compared by its toString, so both the count and the order of callbacks are checked.
     */
    private final List<String> outcomes = new ArrayList<>();
    private Activity act;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        act = WalletTestEnv.start();
        server = StubServer.start();
        SO6Wallet.initialize(new SO6WalletListener() {
            public void onWalletSuccess() { outcomes.add("success"); }
            public void onWalletFailure() { outcomes.add("failure"); }
            public void onWalletCancelled() { outcomes.add("cancelled"); }
            public void onWalletProcessing() { outcomes.add("processing"); }
        }, false);
    }

    @After
    public void tearDown() {
        ZmpService.setPaidForTest(false);
        ZmpService.setProcessingForTest(false);
    }

    /** Starts a pay of order tx; once the server opened it, serverState runs before the main looper goes on. */
    private void pay(String tx, Consumer<StubServer> serverState) throws Exception {
        SO6Wallet.show(act, "42", "z1", "100", "gem100", "100 gems", tx, "offerid%3Do1");
        // awaitOrder stops polling after about 5 seconds and still returns the server, so
        // serverState runs even if the order never opened.
        serverState.accept(WalletTestEnv.awaitOrder(tx));
    }

    /** Shows the result dialog, clicks its OK, and returns the dialog's text. */
    private String result() {
        String text = WalletTestEnv.awaitResult();
        WalletTestEnv.clickOk();
        return text;
    }

    @Test
    public void generateHmacSignsTheOrderFieldsInOrder() throws Exception {
        ZPPtInfo info = new ZPPtInfo();
        info.appID = 1001;
        info.appTransID = "T1";
        info.appUser = "42";
        info.appTime = 1700000000000L;
        info.embedData = "e";
        info.items = Arrays.asList(item("1", "a", 100, 2), item("3", "b", 50, 1));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("k".getBytes("UTF-8"), "HmacSHA1"));
        // The expected input is appID|appTransID|appUser|appTime|items|embedData, with each item
        // written as id.name.price.quantity and nothing between items, so 1.a.100.2 and 3.b.50.1
        // run together as 1.a.100.23.b.50.1.
        byte[] d = mac.doFinal("1001|T1|42|1700000000000|1.a.100.23.b.50.1|e".getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        // Masking with 0xFF stops sign extension, so byte -1 prints as ff, not ffffffff.
        for (byte b : d) hex.append(String.format("%02x", b & 0xFF));
        assertEquals(hex.toString(), SO6Wallet.generateHMAC(info, 1, "k"));
    }

    private static ZPPtItem item(String id, String name, long price, int qty) {
        ZPPtItem i = new ZPPtItem();
        i.itemID = id;
        i.itemName = name;
        i.itemPrice = price;
        i.itemQuantity = qty;
        return i;
    }

    @Test
    public void addMoneyAddsToTheKeptBalance() {
        new SO6Wallet().addMoney(act, 5);
        new SO6Wallet().addMoney(act, 7);
        // Two separate instances add 5 and 7 and 12 is stored, so the balance lives in the
        // zacCookie preferences, not in the object.
        assertEquals(12, act.getSharedPreferences("zacCookie", 0).getLong("ZDice_amount", 0));
    }

    @Test
    public void showWithExtraChecksTheBalanceAndPays() throws Exception {
        ZmpService.setPaidForTest(true);
        SO6Wallet.show(act, "42", "z1", "100", "gem100", "100 gems", "T1", "offerid%3Do1", "G");
        result();
        assertEquals("[success]", outcomes.toString());
        assertFalse(server.requests().get(0).has("os_name"));
    }

    @Test
    public void balanceRefusedOrUnreachableEndsInFailure() throws Exception {
        // A different server key ends the first pay in an Invalid signature dialog;
        // check_balance.php failing with 500 ends the second in the network error text.
        server.paymentSecretKey = "other";
        SO6Wallet.show(act, "42", "z1", "100", "gem100", "100 gems", "T1", "x");
        assertEquals("Invalid signature", result());
        server.wallet.breakScript("/check_balance.php", 500);
        SO6Wallet.show(act, "42", "z1", "100", "gem100", "100 gems", "T2", "x");
        assertEquals(act.getString(com.quadeno.mb.sdk.R.string.mto_network_error), result());
        assertEquals("[failure, failure]", outcomes.toString());
    }

    @Test
    public void processingPayIsCheckedWithTheServer() throws Exception {
        ZmpService.setProcessingForTest(true);
        pay("T1", s -> s.wallet.paid("T1"));
        assertEquals("Order T1 is delivered", result());
        pay("T2", s -> s.wallet.fail("T2", "card refused"));
        assertTrue(result().startsWith("Payment failed: card refused. "));
        pay("T3", s -> { });
        assertTrue(result().endsWith("T3"));
        pay("T4", s -> s.paymentSecretKey = "other");
        assertTrue(result().endsWith("-2"));
        // Paid gives success, a failure reason gives failure with the reason in the text, no
        // verdict stays processing, and a different key gives failure; each of the four pays asks
        // check_memcache.php once.
        assertEquals("[success, failure, processing, failure]", outcomes.toString());
        assertEquals(4, server.requests(server.walletHost(), "/check_memcache.php").size());
    }

    @Test
    public void orderNotChargedIsPaidAgain() throws Exception {
        ZmpService.setProcessingForTest(true);
        pay("T1", s -> s.wallet.notCharged("T1"));
        // A second check_balance.php request shows that a not-charged order goes through the
        // balance check again.
        Idle.until(() -> server.requests(server.walletHost(), "/check_balance.php").size() == 2);
        assertTrue(result().endsWith("T1"));
        assertEquals("[processing]", outcomes.toString());
        assertEquals(2, server.requests(server.walletHost(), "/check_memcache.php").size());
    }

    @Test
    public void brokenOrderCheckEndsInFailure() throws Exception {
        ZmpService.setProcessingForTest(true);
        pay("T1", s -> s.wallet.breakScript("/check_memcache.php", 200));
        // A broken check_memcache.php ends in failure whether it answers 200 or 503, but the
        // dialog text differs between the two.
        assertTrue(result().contains("T1.\n"));
        pay("T2", s -> s.wallet.breakScript("/check_memcache.php", 503));
        assertTrue(result().endsWith("T2"));
        assertEquals("[failure, failure]", outcomes.toString());
    }
}
