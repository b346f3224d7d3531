/*
 * Stand-in for the AdWords conversion tracking SDK: records each conversion report in `calls`
 * instead of sending it.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
    /** Every report made, oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The context goes unused here, while the real reporter uses it to send the ping.
     */
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
        calls.add("reportWithConversionId " + conversionId + " " + label + " " + value + " " + isRepeatable);
    }
}
