// Stand-in for the Facebook SDK's LoginManager: a login signs in the stand-in account
// (FacebookStandIn) without any screen, or cancels when none is set, or answers the error a test
// set. The result arrives like the real one: through the activity's onActivityResult into the
// CallbackManager that the caller registered on. As in the SDK, the profile of a new login is
// fetched when the token is set and arrives after the login has answered.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    /** The handler of the callback registered last, for activities that do not pass results on. */
    private CallbackManagerImpl.Callback lastRegistered;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        CallbackManagerImpl.Callback handler = new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return handleResult(resultCode, data, callback);
            }
        };
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, handler);
        lastRegistered = handler;
    }

    /**
     * The permissions are ignored, so the token records no granted permissions, unlike the SDK.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Activity activity) {
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        String error = FacebookStandIn.takeLoginError();
        if (error != null) {
            data.putExtra("error", error);
        } else if (FacebookStandIn.hasAccount()) {
            resultCode = Activity.RESULT_OK;
            data.putExtra("user_id", FacebookStandIn.getUserId());
            data.putExtra("name", FacebookStandIn.getName());
            data.putExtra("token", FacebookStandIn.getToken());
        }
        FacebookStandIn.deliver(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, resultCode, data,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // In the SDK, an activity that does not pass results on never reaches the
                        // callback; here the result falls back to the handler registered last.
                        return lastRegistered != null && lastRegistered.onActivityResult(resultCode, data);
                    }
                });
    }

    private static boolean handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.getStringExtra("error") != null) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("token") == null) {
            callback.onCancel();
            return true;
        }
        AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"),
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(token);
        final Profile profile = new Profile(token.getUserId(), data.getStringExtra("name"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Profile.setCurrentProfile(profile);
            }
        });
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
