/*
 * Stand-in for the gamepad SDK's input interceptor: while registered (from onResume until
 * OnDestory) it receives the pad reports that BluetoothLeService broadcasts and hands each one,
 * as its event, to the game's IGamePadEventListener.
 */
package com.tencent.tmgp.cf.gamepad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class InputInterceptor {
    private final Activity activity;
    private final IGamePadEventListener listener;
    private boolean registered = false;

    private final BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GamePad.dispatch(intent.getByteArrayExtra(BluetoothLeService.EXTRA_REPORT), listener);
        }
    };

    public InputInterceptor(Activity activity, IGamePadEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onResume() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_KEY_CODE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(reportReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(reportReceiver, filter);
        }
        registered = true;
    }

    public void OnDestory() {
        if (registered) {
            activity.unregisterReceiver(reportReceiver);
            registered = false;
        }
    }
}
