// Stand-in for the Zalo SDK's ZaloSDK: authenticate signs in the stand-in account (ZaloStandIn)
// without any screen and answers its oauth code, or the back-press cancel (-1111) when none is set.
// The answer arrives like the real one: through the activity's onActivityResult, which hands it to
// ZaloSDK.onActivityResult. getProfile answers the signed-in account's profile.
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public enum ZaloSDK {
    Instance;

    private static final int AUTHENTICATE_REQUEST_CODE = 0x5A10;
    private static final int ERROR_USER_BACK = -1111;

    private OAuthCompleteListener pendingListener;
    private LoginVia pendingVia;
    private long authenticatedUserId;
    private String authenticatedCode;

    public String getVersion() {
        return "standin-1.0";
    }

    public void authenticate(Activity activity, OAuthCompleteListener listener) {
        authenticate(activity, LoginVia.APP_OR_WEB, listener);
    }

    public void authenticate(final Activity activity, LoginVia via, OAuthCompleteListener listener) {
        pendingListener = listener;
        pendingVia = via;
        final Intent data = new Intent();
        final int resultCode;
        if (ZaloStandIn.hasAccount()) {
            resultCode = Activity.RESULT_OK;
            data.putExtra("error", 0);
            data.putExtra("uid", ZaloStandIn.getUserId());
            data.putExtra("code", ZaloStandIn.getOauthCode());
        } else {
            resultCode = Activity.RESULT_CANCELED;
            data.putExtra("error", ERROR_USER_BACK);
            data.putExtra("message", "User back");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, AUTHENTICATE_REQUEST_CODE, resultCode, data);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                // The activity did not pass the result on: the login screen answers directly.
                if (pendingListener != null) {
                    onActivityResult(activity, AUTHENTICATE_REQUEST_CODE, resultCode, data);
                }
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTHENTICATE_REQUEST_CODE || pendingListener == null || data == null) {
            return;
        }
        OAuthCompleteListener listener = pendingListener;
        String channel = pendingVia.name();
        pendingListener = null;
        int error = data.getIntExtra("error", ERROR_USER_BACK);
        if (error == 0) {
            authenticatedUserId = data.getLongExtra("uid", 0);
            authenticatedCode = data.getStringExtra("code");
            listener.onGetOAuthComplete(authenticatedUserId, authenticatedCode, channel);
        } else {
            listener.onAuthenError(error, data.getStringExtra("message"));
        }
    }

    public void unauthenticate() {
        authenticatedUserId = 0;
        authenticatedCode = null;
    }

    /** Answers {"result": {id, displayName, avatar}} for the signed-in account, else an error. */
    public void getProfile(Context context, final ZaloOpenAPICallback callback) {
        final JSONObject answer = new JSONObject();
        try {
            if (authenticatedCode != null && authenticatedCode.equals(ZaloStandIn.getOauthCode())
                    && authenticatedUserId == ZaloStandIn.getUserId()) {
                answer.put("result", new JSONObject().put("id", String.valueOf(authenticatedUserId))
                        .put("displayName", ZaloStandIn.getDisplayName()).put("avatar", ""));
            } else {
                answer.put("error", -1).put("message", "not authenticated");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(answer);
            }
        });
    }
}
