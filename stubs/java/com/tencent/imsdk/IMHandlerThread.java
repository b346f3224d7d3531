// Stand-in for the SDK host's worker thread: one background looper whose handler runs host work
// off the UI thread.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.HandlerThread;

public class IMHandlerThread {
    private static Handler sHandler;

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("IMHandlerThread");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }
}
