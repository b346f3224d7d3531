// Stand-in for the payment host's manager: holds the application context and the current pay
// request (zone, offer, pay channel) that the payment host fills before it starts a channel.
package com.tencent.midas.oversea.business;

import android.content.Context;

public class APPayMananger {
    private static final APPayMananger instance = new APPayMananger();

    /** The request being paid: the host (or a test) sets its fields. */
    public static class BaseRequest {
        public String zoneId;
        public String offerId;
        public final MpInfo mpInfo = new MpInfo();
    }

    public static class MpInfo {
        public String payChannel;
    }

    private Context applicationContext;
    private final BaseRequest curBaseRequest = new BaseRequest();

    public static APPayMananger singleton() {
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** Called by the payment host when it starts. */
    public void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public BaseRequest getCurBaseRequest() {
        return curBaseRequest;
    }
}
