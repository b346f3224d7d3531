// Stand-in for the other region's (STOVE) extend API that AFMainActivity forwards its lifecycle
// to: records each call in the log (that region's plug-in is not part of this project).
package com.tencent.imsdk.extend.stove.api;

import com.tencent.imsdk.tool.etc.IMLogger;

public class IMSDKExtendStove {
    public static void onStart() {
        IMLogger.d("IMSDKExtendStove onStart");
    }

    public static void onResume() {
        IMLogger.d("IMSDKExtendStove onResume");
    }

    public static void onPause() {
        IMLogger.d("IMSDKExtendStove onPause");
    }

    public static void onStop() {
        IMLogger.d("IMSDKExtendStove onStop");
    }

    public static void onDestroy() {
        IMLogger.d("IMSDKExtendStove onDestroy");
    }
}
