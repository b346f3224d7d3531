// Stand-in for the payment host's logger: hands on to android.util.Log.
package com.tencent.midas.oversea.comm;

import android.util.Log;

public class APLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
