// Stand-in for the Zalo SDK's Log: hands each line on to android.util.Log.
package com.ralravel.zalo.zalosdk.core.log;

public final class Log {
    private static final String TAG = "ZaloSDK";

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }
}
