/*
 * The single test makes no assertions and only prints. The server is stopped in finally even if
 * building the activity throws.
 */
package com.tencent.tmgp.cf;

import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The start command (left out of the default test run): mvn -q test -Dtest=StartProgram
 * Starts the launcher activity with the manifest's CURRENT_SDK and the stand-in server up, and
 * prints what the regional SDK did and what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void start() throws Exception {
        // The server is started before the activity is built so calls made during setup find it
        // running.
        StubServer.start();
        try {
            AFMainActivity activity = Robolectric.buildActivity(AFMainActivity.class).setup().get();
            System.out.println("== AFMainActivity created and resumed: " + activity.isResumed()
                    + ", CURRENT_SDK=" + activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("CURRENT_SDK"));
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IMSDK")) {
                // Only IMSDK entries ending in " end" are printed, one for each finished step.
                if (item.msg.endsWith(" end")) {
                    System.out.println("== VNG SDK: " + item.msg);
                }
            }
            System.out.println("== VNG SDK tracking calls: " + AppsFlyerLib.calls);
            System.out.println("== Engine stand-in received " + UnityPlayer.messages.size() + " message(s)");
            // Each message holds the target, method and payload at indexes 0 to 2.
            for (String[] m : UnityPlayer.messages) {
                System.out.println("== " + m[0] + "." + m[1] + ": " + m[2]);
            }
        } finally {
            StubServer.stop();
        }
    }
}
