/*
 * Drives the SO6Wallet SDK as a pay channel. init and pay both initialize the wallet, with the dev
 * flag true when the env is "dev" or "test", and MyWalletListener turns the wallet's callbacks
 * into UIHandler messages. pay splits the "sdkret" string into key-value pairs and turns
 * CurrencyAmt into whole units. It takes userId from the user's extras and opens the wallet screen
 * with the zone, product, bill number and an encoded offer and channel string. A missing or bad
 * argument ends in an error message instead of a wallet call. prePay, postPay and provide only
 * defer to the base class.
 */
package com.tencent.midas.oversea.business.payhub.vng;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.business.payhub.APBasePayChannel;
import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.comm.APCommMethod;
import com.tencent.midas.oversea.comm.APDataInterface;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.comm.APTools;
import com.tencent.midas.oversea.data.channel.APPayReceipt;
import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import vn.com.quadeno.so6wallet.SO6Wallet;
import vn.com.quadeno.so6wallet.SO6WalletListener;

public class APPay extends APBasePayChannel {
    /**
     * This is the key in the parsed sdkret map that pay reads as the amount.
     */
    private static final String CurrencyAmt = "CurrencyAmt";
    private static final String CurrencyType = "CurrencyType";
    private static final String GameId = "GameId";
    private static final String ZaloSignKey = "SignKey";
    /**
     * Log lines with this tag carry the base class's simple name, not APPay.
     */
    private static final String TAG = APBasePayChannel.class.getSimpleName();

    /**
     * Each callback posts to the enclosing channel's UIHandler: 30 on cancel, 56 with the error
     * text on failure, and 55 on success.
     */
    private class MyWalletListener implements SO6WalletListener {
        private MyWalletListener() {
        }

        @Override
        public void onWalletCancelled() {
            APLog.i("APZaloPay", "pay canceled");
            APPay.this.UIHandler.sendEmptyMessage(30);
        }

        @Override
        public void onWalletFailure() {
            APLog.i("APZaloPay", "pay failure");
            Message message = Message.obtain();
            message.what = 56;
            message.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
            APPay.this.UIHandler.sendMessage(message);
        }

        /**
         * While processing, no message is sent, so the UI stays in its current state until a final
         * callback.
         */
        @Override
        public void onWalletProcessing() {
        }

        @Override
        public void onWalletSuccess() {
            APLog.i("APZaloPay", "pay success");
            APPay.this.UIHandler.sendEmptyMessage(55);
        }
    }

    @Override
    public void init(Context context, ChannelItem channelItem, GoodsItem goodsItem, String billNo, String extra) {
        super.init(context, channelItem, goodsItem, billNo, extra);
        // devEnv is true for "dev" or "test" and false otherwise. getEnv() must not return null,
        // or equals throws.
        boolean devEnv = APAppDataInterface.singleton().getEnv().equals("dev");
        if (APAppDataInterface.singleton().getEnv().equals("test")) {
            devEnv = true;
        }
        // Only an Activity context initializes the wallet. Otherwise message 33 is sent and the
        // wallet is left uninitialized.
        if (context instanceof Activity) {
            SO6Wallet.initialize(new MyWalletListener(), devEnv);
            return;
        }
        Message message = new Message();
        message.what = 33;
        message.obj = "must use activity as the first parameter";
        this.UIHandler.sendMessage(message);
    }

    @Override
    public void pay(Activity activity, JSONObject jSONObject) {
        super.pay(activity, jSONObject);
        Map<String, String> sdkretParams = new HashMap<String, String>();
        // The wallet is initialized again here with the same environment flag that init chose.
        SO6Wallet.initialize(new MyWalletListener(), APAppDataInterface.singleton().getEnv().equals("dev") || APAppDataInterface.singleton().getEnv().equals("test"));
        try {
            String sdkret = jSONObject.getString("sdkret");
            // A missing sdkret makes getString throw, and an empty one only logs. Both paths end
            // in the error message 56 at the end of the method.
            if (TextUtils.isEmpty(sdkret)) {
                APLog.i("url2Map", "url\u540e\u53c2\u6570\u4e3a");
            } else {
                // Example: "CurrencyAmt=10050&x=1" gives {CurrencyAmt=10050, x=1}. A pair such as
                // "=5" has an empty key and is skipped. A pair with nothing after '=' makes index
                // 1 throw, which is caught below.
                String[] pairs = sdkret.split("\\&");
                for (String pair : pairs) {
                    String key = pair.split("\\=")[0];
                    String value = pair.split("\\=")[1];
                    if (!TextUtils.isEmpty(key)) {
                        sdkretParams.put(key, value);
                    }
                }
                String zoneId = APPayMananger.singleton().getCurBaseRequest().zoneId;
                String productId = this.mGoodsItem.productid;
                String appTransID = this.mBillNo;
                // addInfo is "offerid=<offerId>&channel=<payChannel>" from the current request,
                // passed through APTools.urlEncode.
                String addInfo = APTools.urlEncode("offerid=" + APPayMananger.singleton().getCurBaseRequest().offerId + "&channel=" + APPayMananger.singleton().getCurBaseRequest().mpInfo.payChannel, 1);
                // CurrencyAmt is given in hundredths
                int amount = (int) (Integer.parseInt(sdkretParams.get(CurrencyAmt)) / 100.0);
                // Traced: CurrencyAmt "10050" gives 100.5, truncated to 100. "99" gives 0 and
                // takes this error branch. A missing CurrencyAmt makes parseInt throw, which is
                // caught below.
                if (amount <= 0) {
                    Message message = this.UIHandler.obtainMessage();
                    message.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
                    message.what = 56;
                    this.UIHandler.sendMessage(message);
                    APLog.d("vngpay", "payment args error currencyamt");
                    return;
                }
                String amountText = "" + amount;
                String productName = this.mGoodsItem.producename;
                APLog.d("MAP", APDataInterface.singleton().getUserInfo().extras + ";;;;;");
                // The extras string gets a leading '?' before url2Map turns it into a map. Only
                // its userId entry is used.
                Map<String, String> extras = APTools.url2Map("?" + APDataInterface.singleton().getUserInfo().extras);
                if (extras.containsKey("userId")) {
                    String userId = extras.get("userId");
                    APLog.d(TAG, "userId=" + userId + ";serverId=" + zoneId + ";amout=" + amountText + ";itemId=" + productId + ";productName=" + productName + ";appTransID=" + appTransID + ";addInfo=" + addInfo);
                    // The payment result arrives later through MyWalletListener, not from this
                    // call.
                    SO6Wallet.show(activity, userId, zoneId, amountText, productId, productName, appTransID, addInfo);
                    return;
                }
                // Without a userId the error is sent as what 4, not 56, and "; userId is null" is
                // added to the text.
                Message message = this.UIHandler.obtainMessage();
                message.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip") + "; userId is null";
                message.what = 4;
                this.UIHandler.sendMessage(message);
                APLog.d("vngpay", "payment args error userid ");
                return;
            }
        } catch (Exception e) {
            // Parse and lookup failures are only logged here, and control falls through to the
            // error message below.
            APLog.w("url2Map", e.toString());
        }
        // This is reached only on an empty sdkret or after an exception. Every other path has
        // already returned.
        Message message = this.UIHandler.obtainMessage();
        message.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
        message.what = 56;
        this.UIHandler.sendMessage(message);
    }

    @Override
    public void postPay() {
        super.postPay();
    }

    @Override
    public void prePay() {
        super.prePay();
    }

    @Override
    public void provide(APPayReceipt aPPayReceipt) {
        super.provide(aPPayReceipt);
    }
}
