// Stand-in for the Facebook SDK's FacebookSdk: remembers the application context once initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public interface InitializeCallback {
        void onInitialized();
    }

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    public static synchronized void sdkInitialize(Context context, InitializeCallback callback) {
        // Unlike the SDK's sdkInitialize, this reads no application id or settings.
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
