// Stand-in for the south-east-asia region's extend API that AFMainActivity forwards its lifecycle
// to: records each call in the log (that region's plug-in is not part of this project).
package com.tencent.imsdk.extend.vngsea.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.Arrays;

public class IMSDKExtendVNGSEA {
    public static void initialize(Context context) {
        IMLogger.d("IMSDKExtendVNGSEA initialize " + (context != null ? context.getClass().getName() : "null"));
    }

    public static void onCreate() {
        IMLogger.d("IMSDKExtendVNGSEA onCreate");
    }

    public static void onResume() {
        IMLogger.d("IMSDKExtendVNGSEA onResume");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        IMLogger.d("IMSDKExtendVNGSEA onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IMLogger.d("IMSDKExtendVNGSEA onRequestPermissionsResult " + requestCode + " "
                + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
