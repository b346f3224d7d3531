/*
 * Receives the answer to an HTTP request made for an APPayHub and turns it into messages on the
 * pay manager's current handler. On result code 0 it copies the offer name, rate, unit, count,
 * country code and channel goods from the answer into the hub, then posts message 8. It reads the
 * answer as APOverSeaCommAns or APOverSeaInfoAns depending on isNewCGI. Codes 1018, 1094 and 1099
 * map to messages 1 or 2, and any other code or an error posts message 9 with the result text.
 * onStop posts message 10.
 */
package com.tencent.midas.oversea.business.payhub;

import android.os.Message;

import com.tencent.midas.oversea.TestConfig;
import com.tencent.midas.oversea.business.APPayMananger;
import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.comm.APLog;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;
import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;
import com.tencent.midas.oversea.network.modle.APOverSeaCommAns;
import com.tencent.midas.oversea.network.modle.APOverSeaInfoAns;

class PayHubAnsObserver implements IAPHttpAnsObserver {
    /**
     * The hub whose fields onFinish fills; it is set once by the constructor.
     */
    final APPayHub payHub;

    PayHubAnsObserver(APPayHub apPayHub) {
        this.payHub = apPayHub;
    }

    @Override
    public void onError(APBaseHttpAns aPBaseHttpAns) {
        // Errors use the same message shape as the default case of onFinish: what 9, arg1 -1, and
        // the answer's result message as obj.
        Message obtainMessage = APPayMananger.singleton().getCurHandler().obtainMessage();
        obtainMessage.obj = aPBaseHttpAns.getResultMessage();
        obtainMessage.arg1 = -1;
        obtainMessage.what = 9;
        APPayMananger.singleton().getCurHandler().sendMessage(obtainMessage);
    }

    @Override
    public void onFinish(APBaseHttpAns aPBaseHttpAns) {
        int resultCode = aPBaseHttpAns.getResultCode();
        APOverSeaInfoAns aPOverSeaInfoAns;
        APOverSeaCommAns aPOverSeaCommAns;
        // A nonzero TestConfig.retCodeInfo replaces the server's code, so any branch below can be
        // forced. Zero keeps the real code.
        if (TestConfig.retCodeInfo != 0) {
            resultCode = TestConfig.retCodeInfo;
            APLog.i("APHttpHandle", "TestConfig");
        }
        switch (resultCode) {
            case 0:
                // The cast must match the answer type for the configured CGI, or it throws
                // ClassCastException before any hub field changes.
                if (APAppDataInterface.singleton().isNewCGI()) {
                    aPOverSeaCommAns = (APOverSeaCommAns) aPBaseHttpAns;
                    this.payHub.offer_name = aPOverSeaCommAns.getOfferName();
                    this.payHub.rate = aPOverSeaCommAns.getRate();
                    this.payHub.unit = aPOverSeaCommAns.getUnit();
                    this.payHub.count = aPOverSeaCommAns.getCount();
                    this.payHub.countryCode = aPOverSeaCommAns.getCountryCode();
                    this.payHub.setmChannelList(aPOverSeaCommAns.getChannelGoods());
                } else {
                    aPOverSeaInfoAns = (APOverSeaInfoAns) aPBaseHttpAns;
                    this.payHub.offer_name = aPOverSeaInfoAns.getOfferName();
                    this.payHub.rate = aPOverSeaInfoAns.getRate();
                    this.payHub.unit = aPOverSeaInfoAns.getUnit();
                    this.payHub.count = aPOverSeaInfoAns.getCount();
                    this.payHub.countryCode = aPOverSeaInfoAns.getCountryCode();
                    this.payHub.setmChannelList(aPOverSeaInfoAns.getChannelGoods());
                }
                // Message 8 is sent only after every field and the channel list are set, so the
                // handler sees a fully filled hub.
                APPayMananger.singleton().getCurHandler().sendEmptyMessage(8);
                return;
            case 1018:
                APPayMananger.singleton().getCurHandler().sendEmptyMessage(1);
                return;
            case 1094:
            case 1099:
                // For 1094 and 1099, only the "getkey" request posts message 2. Any other request
                // key returns without sending a message.
                if (aPBaseHttpAns.getHttpReqKey().equals("getkey")) {
                    APPayMananger.singleton().getCurHandler().sendEmptyMessage(2);
                    return;
                }
                return;
            default:
                Message obtainMessage = APPayMananger.singleton().getCurHandler().obtainMessage();
                obtainMessage.obj = aPBaseHttpAns.getResultMessage();
                obtainMessage.arg1 = -1;
                obtainMessage.what = 9;
                APPayMananger.singleton().getCurHandler().sendMessage(obtainMessage);
                return;
        }
    }

    @Override
    public void onStop(APBaseHttpAns aPBaseHttpAns) {
        // A stopped request is reported as message 10, with no answer data attached.
        APPayMananger.singleton().getCurHandler().sendEmptyMessage(10);
    }
}
