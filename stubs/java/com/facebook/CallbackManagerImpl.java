// Stand-in for the Facebook SDK's callback manager: one callback per request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xFB10;
    public static final int SHARE_REQUEST_CODE = 0xFB11;
    public static final int GAME_REQUEST_CODE = 0xFB12;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /** The result that FacebookStandIn is delivering; cleared once a callback took it. */
    static Intent pending;

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        // Clearing pending tells FacebookStandIn.deliver that a callback took the result, a step
        // the SDK does not have.
        if (data != null && data == pending) {
            pending = null;
        }
        return callback.onActivityResult(resultCode, data);
    }
}
