// Stand-in for the SDK host's UI-thread delivery: posts a callback's answer to the main looper.
package com.tencent.imsdk.tool.etc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;

public class IMRunOnUIUtils {
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static <T> void onSuccessRunOnUIThread(Context context, final T result, final IMCallback<T> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public static void onErrorRunOnUIThread(Context context, final IMException exception, final IMCallback<?> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(exception);
            }
        });
    }

    public static void onCancelRunOnUIThread(Context context, final IMCallback<?> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }
}
