// Stand-in for the payment host's pay channel base class: a channel plug-in reports its outcome as
// messages on UIHandler, which the payment host (or a test) gives it and reads from.
package com.tencent.midas.oversea.business.payhub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.tencent.midas.oversea.data.channel.APPayReceipt;
import com.tencent.midas.oversea.data.channel.ChannelItem;
import com.tencent.midas.oversea.data.channel.GoodsItem;

import org.json.JSONObject;

public class APBasePayChannel {
    /** Set by the payment host before init; every outcome of the channel arrives here. */
    public Handler UIHandler;
    /** The host's bill number for the current order, given to init. */
    protected String mBillNo;
    /** The goods being bought, given to init. */
    protected GoodsItem mGoodsItem;

    /** Keeps the goods item and the bill number (billNo) of the order that follows. */
    public void init(Context context, ChannelItem channelItem, GoodsItem goodsItem, String billNo, String extra) {
        mGoodsItem = goodsItem;
        mBillNo = billNo;
    }

    public void prePay() {
    }

    public void pay(Activity activity, JSONObject jSONObject) {
    }

    public void postPay() {
    }

    public void provide(APPayReceipt aPPayReceipt) {
    }
}
