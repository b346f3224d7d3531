// Stand-in for the SDK host's texts of its own codes (imsdkRetCode), including the initialize and
// third-party codes the channel plug-ins report.
package com.tencent.imsdk;

public class IMErrorMsg {
    public static String getMessageByCode(int code) {
        switch (code) {
            case 1: return "success";
            case 2: return "cancelled";
            case 3: return "system error";
            case 4: return "network error";
            case 5: return "server error";
            case 6: return "channel package not found";
            case 7: return "not supported";
            case 10: return "need login";
            case 11: return "invalid argument";
            case 17: return "initialize error";
            case 9999: return "third party error";
            default: return "unknown error";
        }
    }
}
