/*
 * Stand-in for the Bugly crash reporting SDK: records initialisation in `calls`; nothing is
 * reported anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashReport {
    /** Every call made, oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Installs no crash handler, unlike Bugly's own initCrashReport.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        calls.add("initCrashReport " + appId + " " + isDebug);
    }
}
