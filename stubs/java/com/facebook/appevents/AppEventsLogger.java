// Stand-in for the Facebook SDK's AppEventsLogger: records each app activation (for tests).
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    /** Package names of the apps activated, in call order. */
    public static final List<String> ACTIVATIONS = new ArrayList<String>();

    public static void activateApp(Context context) {
        ACTIVATIONS.add(context.getPackageName());
        System.out.println("AppEventsLogger.activateApp " + context.getPackageName());
    }
}
