/*
 * Stand-in for the IGAWorks analytics SDK: records application start and session start/end calls
 * in `calls` instead of sending them.
 */
package com.igaworks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawCommon {
    /** Every call made, oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void startApplication(Activity activity) {
        calls.add("startApplication " + name(activity));
    }

    public static void startSession(Activity activity) {
        calls.add("startSession " + name(activity));
    }

    public static void endSession() {
        calls.add("endSession");
    }

    private static String name(Activity activity) {
        return activity == null ? "null" : activity.getClass().getName();
    }
}
