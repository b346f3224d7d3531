/*
 * Exercises APPay, the payment channel selected by payChannel "wallet", through its init and pay
 * calls. setUp fills the APPayMananger request, the user info extras and the goods. It then
 * installs a UIHandler on the main looper that records each message as "what:obj". pay hands the
 * channel an sdkret string. Valid arguments lead to a balance check on the wallet server and a
 * result screen that WalletTestEnv waits for and confirms. Every outcome ends as a message on
 * UIHandler, and tearDown restores the static flags a test changes.
 */
package com.tencent.midas.oversea.business.payhub.vng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.utils.FileUtils;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.comm.APDataInterface;
import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Http;
import stubserver.StubServer;
import testsupport.Idle;
import vn.com.quadeno.so6wallet.SO6Wallet;
import vn.com.quadeno.so6wallet.WalletTestEnv;
import vn.zg.py.zmpsdk.ZmpService;

@RunWith(RobolectricTestRunner.class)
public class APPayTest {
    /**
     * This text is sent with failure message 56.
     */
    private static final String TIP = "Payment failed, please try again later";
    /**
     * Holds each UIHandler message as "what:obj"; a null obj appears as "null".
     */
    private final List<String> messages = new ArrayList<>();
    private Activity act;
    private APPay channel;

    /** The payment host's part: context, current request, user info, channel and its UIHandler. */
    @Before
    public void setUp() throws Exception {
        act = WalletTestEnv.start();
        APPayMananger.singleton().setApplicationContext(act);
        APPayMananger.BaseRequest req = APPayMananger.singleton().getCurBaseRequest();
        req.zoneId = "z1";
        req.offerId = "offer1";
        req.mpInfo.payChannel = "wallet";
        // extras must carry userId=42, because the UserID parameter of the balance request comes
        // from it.
        APDataInterface.singleton().getUserInfo().extras = "userId=42";
        channel = new APPay();
        // The handler is replaced before init, so every channel message lands in messages.
        channel.UIHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                messages.add(m.what + ":" + m.obj);
            }
        };
        GoodsItem goods = new GoodsItem();
        goods.productid = "gem100";
        goods.producename = "100 gems";
        // The bill number "BILL1" given here later becomes the appTransID of the balance request.
        channel.init(act, new ChannelItem(), goods, "BILL1", null);
    }

    @After
    public void tearDown() {
        // Both settings are static and would otherwise carry into the next test.
        ZmpService.setPaidForTest(false);
        APAppDataInterface.singleton().setEnv("release");
    }

    private void pay(String sdkret) throws Exception {
        // sdkret is a query-style string carrying GameId and CurrencyAmt.
        channel.pay(act, new JSONObject().put("sdkret", sdkret));
    }

    private String payToEnd(String sdkret) throws Exception {
        pay(sdkret);
        String text = WalletTestEnv.awaitResult();
        // The result screen must be confirmed before the channel sends its message.
        WalletTestEnv.clickOk();
        Idle.until(() -> !messages.isEmpty());
        return text;
    }

    @Test
    public void payLeftUnpaidByBillingEndsInFailure() throws Exception {
        payToEnd("GameId=cfm&CurrencyAmt=12345");
        assertEquals("[56:" + TIP + "]", messages.toString());
        StubServer server = StubServer.start();
        Http.Request balance = server.requests(server.walletHost(), "/check_balance.php").get(0);
        assertEquals("42", balance.p("UserID"));
        assertEquals("z1", balance.p("ServerID"));
        assertEquals("gem100", balance.p("ItemID"));
        assertEquals("BILL1", balance.p("appTransID"));
        // CurrencyAmt 12345 is sent as Amount 123, so the amount is divided by 100 and the
        // remainder is dropped.
        assertEquals("123", balance.p("Amount"));
        // addInfo is the percent-encoded "offerid=offer1&channel=wallet", built from the request's
        // offerId and payChannel.
        assertEquals("offerid%3Doffer1%26channel%3Dwallet", balance.p("addInfo"));
        // The balance check is the only request sent.
        assertEquals(1, server.requests().size());
    }

    @Test
    public void paySetPaidByTestEndsInSuccess() throws Exception {
        // With setPaidForTest set, the same flow ends in message 55 with no object.
        ZmpService.setPaidForTest(true);
        payToEnd("GameId=cfm&CurrencyAmt=10000");
        assertEquals("[55:null]", messages.toString());
    }

    @Test
    public void payThatCannotBeSignedIsCancelled() throws Exception {
        // An empty private key is stored, so signing fails and the answer is 30.
        FileUtils.set(act, "", Constants.PAYMENTPRIVATE_KEY1);
        pay("GameId=cfm&CurrencyAmt=10000");
        Idle.until(() -> !messages.isEmpty());
        assertEquals("[30:null]", messages.toString());
    }

    @Test
    public void badPayArgumentsStopBeforeAnyRequest() throws Exception {
        // An amount of 99, a missing CurrencyAmt, an empty string and a key without a value all
        // fail with 56 before any request.
        String[] bad = {"GameId=cfm&CurrencyAmt=99", "GameId=cfm", "", "GameId=cfm&CurrencyAmt"};
        for (String sdkret : bad) {
            messages.clear();
            pay(sdkret);
            Idle.until(() -> !messages.isEmpty());
            assertEquals(sdkret, "[56:" + TIP + "]", messages.toString());
        }
        messages.clear();
        // The extras have no userId key, so message 4 adds "; userId is null" to TIP.
        APDataInterface.singleton().getUserInfo().extras = "user=42";
        pay("GameId=cfm&CurrencyAmt=10000");
        Idle.until(() -> !messages.isEmpty());
        assertEquals("[4:" + TIP + "; userId is null]", messages.toString());
        // None of the rejected payments reached the server.
        assertTrue(StubServer.start().requests().isEmpty());
    }

    @Test
    public void payKeepsTheTestWalletThatInitChose() throws Exception {
        // The test environment is set before init, and init is called again so it picks that
        // environment up.
        APAppDataInterface.singleton().setEnv("test");
        channel.init(act, new ChannelItem(), new GoodsItem(), "BILL2", null);
        // This pay call stops on the 99 amount, yet the static m_devEnv flag read by reflection
        // must still be true.
        pay("GameId=cfm&CurrencyAmt=99");
        Field devEnv = SO6Wallet.class.getDeclaredField("m_devEnv");
        devEnv.setAccessible(true);
        assertTrue(devEnv.getBoolean(null));
    }

    @Test
    public void initWithoutActivityAsksForOne() {
        // An application context is rejected with message 33, which asks for an activity.
        channel.init(act.getApplicationContext(), new ChannelItem(), new GoodsItem(), "BILL2", null);
        Idle.until(() -> !messages.isEmpty());
        assertEquals("[33:must use activity as the first parameter]", messages.toString());
    }
}
