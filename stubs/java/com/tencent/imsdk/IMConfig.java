// Stand-in for the SDK host's configuration: the game id and the host server read from the
// manifest's application meta-data (keys below), and the platform code.
package com.tencent.imsdk;

import android.content.Context;

import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MetaDataUtil;

public class IMConfig {
    private static final String META_GAME_ID = "com.tencent.imsdk.GameId";
    private static final String META_SDK_SERVER = "com.tencent.imsdk.SdkServer";
    private static final String DEFAULT_SDK_SERVER = "https://imsdk.gamesdk.example";
    /** The platform code the host sends for Android. */
    private static final int PLATFORM_ANDROID = 2;

    private static Context sContext;

    public static boolean initialize(Context context) {
        sContext = context != null ? context.getApplicationContext() : null;
        return sContext != null;
    }

    /** 0 until initialize has a context whose manifest names a numeric game id. */
    public static int getGameId() {
        String value = MetaDataUtil.readMetaDataFromApplication(sContext, META_GAME_ID);
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            IMLogger.w("meta-data " + META_GAME_ID + " is not a number : " + value);
            return 0;
        }
    }

    public static int getPlatform() {
        return PLATFORM_ANDROID;
    }

    /** The host server root, without a trailing slash. */
    public static String getSdkServerUrl() {
        String value = MetaDataUtil.readMetaDataFromApplication(sContext, META_SDK_SERVER);
        if (value == null || value.length() == 0) {
            return DEFAULT_SDK_SERVER;
        }
        return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
    }
}
