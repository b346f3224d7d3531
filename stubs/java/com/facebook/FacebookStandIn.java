// Stand-in for the Facebook account and login/share screens: a test or a try sets the account that
// the stand-in screens sign in; with none set every login, share and game request answers cancel.
// A test can make the next logins fail with an error, or the share dialog unable to show links.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookStandIn {
    private static String userId;
    private static String name;
    private static String email;
    private static String token;
    private static final List<JSONObject> friends = new ArrayList<JSONObject>();
    private static int failingLogins;
    private static String loginError;
    private static boolean shareDialogAvailable = true;

    private FacebookStandIn() {
    }

    /** Sets the account that the next login signs in. A null email leaves it out of "me". */
    public static void setAccount(String userId, String name, String email, String token) {
        FacebookStandIn.userId = userId;
        FacebookStandIn.name = name;
        FacebookStandIn.email = email;
        FacebookStandIn.token = token;
        friends.clear();
    }

    /** Adds a friend to the account's friend list ("me/friends"). */
    public static void addFriend(String id, String name) {
        try {
            friends.add(new JSONObject().put("id", id).put("name", name));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next count logins answer an error with this message (as on a network failure). */
    public static void failNextLogins(int count, String message) {
        failingLogins = count;
        loginError = message;
    }

    /** The error of the login now starting, or null; counts the failing logins down. */
    public static String takeLoginError() {
        if (failingLogins <= 0) {
            return null;
        }
        failingLogins--;
        return loginError;
    }

    /** Whether the share dialog can show link and photo posts (no Facebook app or web dialog: false). */
    public static void setShareDialogAvailable(boolean available) {
        shareDialogAvailable = available;
    }

    public static boolean isShareDialogAvailable() {
        return shareDialogAvailable;
    }

    /** Drops the account, its friends, injected errors and the signed-in token and profile. */
    public static void clear() {
        setAccount(null, null, null, null);
        failNextLogins(0, null);
        shareDialogAvailable = true;
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public static boolean hasAccount() {
        return userId != null;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getName() {
        return name;
    }

    public static String getEmail() {
        return email;
    }

    public static String getToken() {
        return token;
    }

    public static List<JSONObject> getFriends() {
        return new ArrayList<JSONObject>(friends);
    }

    /**
     * What the screen does when it closes: the result goes to the activity's onActivityResult on
     * the main looper. If no CallbackManager there took it (the activity does not pass results
     * on), it goes straight to the fallback, the callback that the caller registered.
     */
    public static void deliver(final Activity activity, final int requestCode, final int resultCode,
            final Intent data, final CallbackManagerImpl.Callback fallback) {
        // No screen activity is started for result as in the SDK; the result goes by reflection to
        // the activity's onActivityResult on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CallbackManagerImpl.pending = data;
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                } catch (InvocationTargetException e) {
                    CallbackManagerImpl.pending = null;
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    CallbackManagerImpl.pending = null;
                    throw new RuntimeException(e);
                }
                boolean taken = CallbackManagerImpl.pending == null;
                CallbackManagerImpl.pending = null;
                if (!taken && fallback != null) {
                    fallback.onActivityResult(resultCode, data);
                }
            }
        });
    }
}
