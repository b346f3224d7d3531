/*
 * Stand-in for the voice engine's device manager: ApolloVoiceDeviceInit keeps the application
 * context and the activity that the voice engine would use for its audio device.
 */
package com.tencent.apollo;

import android.app.Activity;
import android.content.Context;

public class ApolloVoiceDeviceMgr {
    private static Context sContext;
    private static Activity sActivity;

    public static void ApolloVoiceDeviceInit(Context context, Activity activity) {
        sContext = context;
        sActivity = activity;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
