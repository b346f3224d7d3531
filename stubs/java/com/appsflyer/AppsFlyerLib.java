/*
 * Stand-in for the AppsFlyer attribution SDK: records every call in `calls` (one line each:
 * method and arguments) instead of sending it. The device's AppsFlyer id is made once and kept in
 * the app's preferences.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String SDK_VERSION = "4.6.0-stand-in";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Every call made, oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public void setCustomerUserId(String id) {
        calls.add("setCustomerUserId " + id);
    }

    public void setGCMProjectNumber(String projectNumber) {
        calls.add("setGCMProjectNumber " + projectNumber);
    }

    public void startTracking(Application application, String key) {
        calls.add("startTracking " + key);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        calls.add("trackEvent " + eventName + " " + eventValues);
    }

    public void sendDeepLinkData(Activity activity) {
        calls.add("sendDeepLinkData " + activity.getIntent().getData());
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            prefs.edit().putString("AF_INSTALLATION", uid).commit();
        }
        return uid;
    }
}
