/*
 * Stand-in for the vendor's touch force (pressure) manager. The device reports no force support
 * unless a test turns it on with setForceSupported(true).
 */
package com.huawei.android.hardware.hwtouchweight;

import android.content.Context;

public class TouchForceManager {
    private static volatile boolean sForceSupported = false;

    public TouchForceManager(Context context) {
    }

    public boolean isSupportForce() {
        return sForceSupported;
    }

    /** For tests: whether the device has a force-sensing screen. */
    public static void setForceSupported(boolean supported) {
        sForceSupported = supported;
    }
}
