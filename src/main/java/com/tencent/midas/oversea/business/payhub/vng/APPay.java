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

/**
 * Payment channel backed by SO6Wallet; wallet callbacks become UIHandler messages: cancel 30,
 * failure 56 with the error tip, success 55.
 */
public class APPay extends APBasePayChannel {
    private static final String CurrencyAmt = "CurrencyAmt";
    private static final String CurrencyType = "CurrencyType";
    private static final String GameId = "GameId";
    private static final String ZaloSignKey = "SignKey";
    private static final String TAG = APBasePayChannel.class.getSimpleName();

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
            Message obtain = Message.obtain();
            obtain.what = 56;
            obtain.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
            APPay.this.UIHandler.sendMessage(obtain);
        }

        /**
         * Sends no message.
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
    public void init(Context context, ChannelItem channelItem, GoodsItem goodsItem, String str, String str2) {
        super.init(context, channelItem, goodsItem, str, str2);
        Map hashMap = new HashMap();
        // The flag passed to SO6Wallet is true for env "dev" or "test" and false for any other
        // env.
        boolean equals = APAppDataInterface.singleton().getEnv().equals("dev");
        if (APAppDataInterface.singleton().getEnv().equals("test")) {
            equals = true;
        }
        // The wallet is initialized only for an Activity; any other context gets message 33 and
        // the wallet is not initialized.
        if (context instanceof Activity) {
            SO6Wallet.initialize(new MyWalletListener(), equals);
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
        Map hashMap = new HashMap();
        // The wallet is initialized again here with the same environment flag that init chose.
        SO6Wallet.initialize(new MyWalletListener(), APAppDataInterface.singleton().getEnv().equals("dev") || APAppDataInterface.singleton().getEnv().equals("test"));
        String string;
        try {
            string = jSONObject.getString("sdkret");
            if (TextUtils.isEmpty(string)) {
                APLog.i("url2Map", "url\u540e\u53c2\u6570\u4e3a");
            } else {
                String obj;
                // sdkret is read as "key=value&key=value". A pair without '=' throws on [1] and
                // ends up as message 56 below. Empty keys are skipped, and a repeated key keeps
                // its last value.
                String[] split = string.split("\\&");
                for (String str : split) {
                    obj = str.split("\\=")[0];
                    string = str.split("\\=")[1];
                    if (!TextUtils.isEmpty(obj)) {
                        hashMap.put(obj, string);
                    }
                }
                String str2 = (String) hashMap.get(GameId);
                String obj2 = APPayMananger.singleton().getCurBaseRequest().zoneId;
                String str3 = this.mGoodsItem.productid;
                // The bill number becomes appTransID in the wallet call.
                string = this.mBillNo;
                // addInfo is the URL-encoded "offerid=...&channel=..." string and is passed as the
                // wallet's last argument.
                obj = APTools.urlEncode("offerid=" + APPayMananger.singleton().getCurBaseRequest().offerId + "&channel=" + APPayMananger.singleton().getCurBaseRequest().mpInfo.payChannel, 1);
                // CurrencyAmt is given in hundredths
                int amount = (int) (Integer.parseInt((String) hashMap.get(CurrencyAmt)) / 100.0);
                // The fraction is dropped: "12345" gives 123.45 and then 123, and "99" gives 0,
                // which ends here with message 56. A missing CurrencyAmt makes parseInt throw,
                // which is also reported as 56.
                if (amount <= 0) {
                    Message obtainMessage = this.UIHandler.obtainMessage();
                    obtainMessage.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
                    obtainMessage.what = 56;
                    this.UIHandler.sendMessage(obtainMessage);
                    APLog.d("vngpay", "payment args error currencyamt");
                    return;
                }
                String str4 = "" + amount;
                String str5 = this.mGoodsItem.producename;
                APLog.d("MAP", APDataInterface.singleton().getUserInfo().extras + ";;;;;");
                // extras is parsed as a query string by putting "?" in front. Without a userId key
                // the payment stops with message 4.
                Map url2Map = APTools.url2Map("?" + APDataInterface.singleton().getUserInfo().extras);
                if (url2Map.containsKey("userId")) {
                    str2 = (String) url2Map.get("userId");
                    APLog.d(TAG, "userId=" + str2 + ";serverId=" + obj2 + ";amout=" + str4 + ";itemId=" + str3 + ";productName=" + str5 + ";appTransID=" + string + ";addInfo=" + obj);
                    SO6Wallet.show(activity, str2, obj2, str4, str3, str5, string, obj);
                    return;
                }
                Message obtainMessage2 = this.UIHandler.obtainMessage();
                obtainMessage2.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip") + "; userId is null";
                obtainMessage2.what = 4;
                this.UIHandler.sendMessage(obtainMessage2);
                APLog.d("vngpay", "payment args error userid ");
                return;
            }
        } catch (Exception e) {
            APLog.w("url2Map", e.toString());
        }
        // Reached when sdkret is empty or any step above throws; both cases report message 56.
        Message obtainMessage3 = this.UIHandler.obtainMessage();
        obtainMessage3.obj = APCommMethod.getStringId(APPayMananger.singleton().getApplicationContext(), "unipay_pay_error_tip");
        obtainMessage3.what = 56;
        this.UIHandler.sendMessage(obtainMessage3);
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
