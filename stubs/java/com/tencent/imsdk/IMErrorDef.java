// Stand-in for the SDK host's result codes (retCode of every result) and their texts.
package com.tencent.imsdk;

public class IMErrorDef {
    public static final int SUCCESS = 1;
    public static final int CANCEL = 2;
    public static final int SYSTEM = 3;
    public static final int NETWORK = 4;
    public static final int SERVER = 5;
    /** The channel's plug-in is not loaded (no channel set, or its class is missing). */
    public static final int NOPACKAGE = 6;
    public static final int NOSUPPORT = 7;
    public static final int NEEDLOGIN = 10;
    public static final int INVALIDARGUMENT = 11;

    public static String getErrorString(int code) {
        switch (code) {
            case SUCCESS: return "success";
            case CANCEL: return "cancelled";
            case SYSTEM: return "system error";
            case NETWORK: return "network error";
            case SERVER: return "server error";
            case NOPACKAGE: return "channel package not found";
            case NOSUPPORT: return "not supported";
            case NEEDLOGIN: return "need login";
            case INVALIDARGUMENT: return "invalid argument";
            default: return "unknown error";
        }
    }
}
