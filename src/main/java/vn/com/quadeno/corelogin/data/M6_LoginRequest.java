/*
 * Sends account requests for an SDK login screen: Facebook, Zalo, ZingID and guest login, plus
 * account protection, recovery and password reset. Each public entry point builds RequestParams
 * from the game ID, device or user fields and a timestamp in seconds. It adds a sig from nH.a over
 * an ordered subset of those fields, posts through M6_HTTPModel.doPost, and reads the JSON reply
 * in an anonymous M6_HTTPListener. A returnCode of 1 means success: login flows then persist the
 * session with storeChannelLogin under a channel tag such as FB_VN, and any other outcome clears
 * that tag with clearcacheSocial. Zalo login runs in two steps: ZaloLogin opens
 * M6_ZaloLoginActivity and leaves a callback in zalologinlistener that sends the server request
 * later.
 */
package vn.com.quadeno.corelogin.data;

import android.content.Context;
import android.content.Intent;

import com.android.m6.guestlogin.M6_ZaloLoginActivity;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_ForgetPasswordListner;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.nH;
import com.android.m6.guestlogin.utils.MyUniqueID;
import com.android.m6.guestlogin.utils.ShareReference;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method is static, and loginSucessed is the only instance method. The names
 * loading, zalologinlistener, observers, storeChannelLogin, clearcacheSocial, get and the key
 * constants are not declared in this class, so they come from M6_LoginConstants.
 */
public class M6_LoginRequest extends M6_LoginConstants {
    /**
     * Call this to Login Facebook
     */
    public static void requestFBLogin(final Context ctx, final String socialID,
                                      final String oauthCode, final IFBLoginListener listner) {
        // The static dialog is reused if one is already showing, so overlapping requests share it
        // instead of stacking new ones. An exception while building or showing it is only printed,
        // and the request is still sent.
        try {
            if (loading == null || !loading.isShowing()) {
                loading = new LoadingDialog(ctx, false, false);
                loading.show();
            }
        } catch (Exception e) {
            System.out.println("Error in create LoadingDialog: "
                    + e.getMessage());
        }
        // The game ID is read from Constants on every call, so the request always carries the
        // current configured value.
        String gameID = Constants.GAMEID(ctx);
        Constants.ZALO_APP_ID(ctx);
        String deviceID = MyUniqueID.getIID(ctx);
        RequestParams params = new RequestParams();
        params.add("deviceID", deviceID);
        // The seconds are truncated by integer division, so 1,234,567,890,123 ms becomes
        // "1234567890". The same string is both signed and sent, which keeps the sig and the
        // timestamp field in step.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        // nH.a receives the fields in this exact order: gameID, socialID, oauthCode, timestamp.
        // Reordering or adding a field changes the sig value, so the array must match whatever the
        // receiving endpoint signs.
        params.add("sig", nH.a(new String[]{gameID, socialID, oauthCode,
                timestamp}));
        params.add("gameID", gameID);
        params.add("socialID", socialID);
        params.add("oauthCode", oauthCode);
        // doPost is asynchronous, so this method returns at once. The outcome reaches the caller
        // only through listner, from onSuccess or onFailure below.
        M6_HTTPModel.doPost(Constants.URL_FBLOGIN(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded with the platform default charset. A malformed body, or
                    // a missing returnCode or message, throws JSONException, which is handled in
                    // the catch below.
                    String result = new String(responseBody);
                    JSONObject object = new JSONObject(result);
                    int returnCode = object.getInt("returnCode");
                    String message = object.getString("message");
                    // Only returnCode 1 counts as success. Every other value, including other
                    // positive codes, goes to the error branch together with the server's message.
                    if (returnCode == 1) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        String UserID = jsonObject.getString("userID");
                        String SessionID = jsonObject.getString("sessionID");
                        // storeChannelLogin takes userID, sessionID, oauthCode, the channel tag
                        // and socialID in that order. The session is saved before the listener is
                        // told, so code inside onSuccess can already read it.
                        storeChannelLogin(ctx, UserID, SessionID, oauthCode, "FB_VN", socialID);
                        listner.onSuccess(UserID, SessionID);
                    } else {
                        // A rejected login drops whatever was stored under FB_VN, so no earlier
                        // Facebook session survives a failed attempt.
                        clearcacheSocial(ctx, "FB_VN");
                        // This listener takes the message first and the code as a string second.
                        // ProtectAccount, RecoveryAccount and ForgetPassword use the reverse
                        // order.
                        listner.onError(message,
                                returnCode + "");
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    clearcacheSocial(ctx, "FB_VN");
                    // "-3" marks a reply that could not be parsed or lacked a required key. The
                    // exception text stands in for a server message.
                    listner.onError(e.getMessage(), "-3");
                }
                // The dialog is dismissed after both the success and the error branch, because the
                // JSON handling above never returns early.
                if (loading != null)
                    loading.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // On a transport failure the status code and body are ignored. The caller gets
                // "-400" and the localized network_is_not_stable string.
                listner.onError(
                        ctx.getResources().getString(R.string.network_is_not_stable),
                        "-400");
                if (loading != null)
                    loading.dismiss();
            }
        });
    }


    /**
     * Request User Login With SocialID , oauth code
     */
    private static void requestUserIDZalo(final Context ctx, final String socialID,
                                          final String oauthCode, final IZaloLoginListener listener) {
        try {
            if (loading == null || !loading.isShowing()) {
                loading = new LoadingDialog(ctx, false, false);
                loading.show();
            }
        } catch (Exception e) {
            System.out.println("Error in create LoadingDialog: "
                    + e.getMessage());
        }
        String gameID = Constants.GAMEID(ctx);
        // Unlike the Facebook request, the Zalo request sends the Zalo app ID and also includes it
        // in the signed fields.
        String appID = Constants.ZALO_APP_ID(ctx);
        String deviceID = MyUniqueID.getIID(ctx);
        RequestParams params = new RequestParams();
        params.add("deviceID", deviceID);
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        // Here the signed order is gameID, socialID, oauthCode, appID, timestamp, with appID
        // placed just before the timestamp.
        params.add("sig", nH.a(new String[]{gameID, socialID, oauthCode, appID,
                timestamp}));
        params.add("gameID", gameID);
        params.add("socialID", socialID);
        params.add("appID", appID);
        params.add("oauthCode", oauthCode);
        M6_HTTPModel.doPost(Constants.URL_ZALOLOGIN(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody);
                    JSONObject object = new JSONObject(result);
                    int returnCode = object.getInt("returnCode");
                    String message = object.getString("message");
                    if (returnCode == 1) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        String UserID = jsonObject.getString("userID");
                        String SessionID = jsonObject.getString("sessionID");
                        storeChannelLogin(ctx, UserID, SessionID, oauthCode, "ZL_VN", socialID);
                        // onComplete hands back the oauthCode and socialID that came from the Zalo
                        // activity as well as the server's user and session IDs.
                        listener.onComplete(UserID, SessionID, oauthCode, socialID);
                    } else {
                        clearcacheSocial(ctx, "ZL_VN");
                        listener.onError(message,
                                String.valueOf(returnCode));
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    clearcacheSocial(ctx, "ZL_VN");
                    listener.onError(e.getMessage(), "-3");
                }
                if (loading != null)
                    loading.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                listener.onError(
                        ctx.getResources().getString(R.string.network_is_not_stable),
                        "-400");
                if (loading != null)
                    loading.dismiss();
            }
        });
    }

    /**
     * Call this to Login ZingID
     */
    public static void ZingIDLogin(final Context ctx, String username,
                                   String password, final IZingIDListener listener) {
        // The value read for mto_game_id is not used. The call only forwards the inputs to
        // requestZingID.
        ShareReference.get(ctx, "mto_game_id");
        requestZingID(ctx, username, password, listener);
    }

    /**
     * Request ZingId to login.
     */
    private static void requestZingID(final Context ctx, final String _username,
                                      String password, final IZingIDListener listener) {
        // gameVersion defaults to an empty string, so if ShareReference.get throws, the request
        // still goes out with an empty game_version field.
        String gameVersion = "";
        try {
            gameVersion = ShareReference.get(ctx, Constants.GAME_VERSION);
        } catch (Exception e) {
            System.out.println("Error in create LoadingDialog: "
                    + e.getMessage());
        }
        String gameID = Constants.GAMEID(ctx);
        RequestParams params = new RequestParams();
        params.add("u", _username);
        // The password is sent only as a 32-character lowercase MD5 hex string. The same hash is
        // computed again for the sig on the next lines, so both values are identical.
        params.add("p", md5(password));
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        params.add("sig", nH.a(new String[]{gameID, _username, md5(password),
                timestamp}));
        params.add("gameID", gameID);
        params.add("game_version", gameVersion);
        M6_HTTPModel.doPost(Constants.URL_ZINGID(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody);
                    JSONObject object = new JSONObject(result);
                    int returnCode = object.getInt("returnCode");
                    String message = object.getString("message");
                    // ShareReference.set takes the value before the key here and in every other
                    // call in this class, so the username is stored under ZINGID_THELASTEST_UID
                    // only after a successful login.
                    if (returnCode == 1) {
                        // remember the last username for quick login
                        ShareReference.set(ctx, _username,
                                ZINGID_THELASTEST_UID);
                        JSONObject jsonObject = object.getJSONObject("data");
                        String UserID = jsonObject.getString("userID");
                        // dob must be numeric in the reply. getLong throws otherwise, and that
                        // ends in the "-3" path. The value is passed on as its decimal string.
                        String dob = String.valueOf(jsonObject.getLong("dob"));
                        String AccountName = jsonObject
                                .getString("accountName");
                        String SessionID = jsonObject.getString("sessionID");
                        String oauthCode = jsonObject.getString("oauthCode");
                        String socialID = jsonObject.getString("socialID");
                        // In a ZingID reply the server supplies the oauthCode and socialID, unlike
                        // the Facebook and Zalo flows, where they come from the caller.
                        storeChannelLogin(ctx, UserID, SessionID, oauthCode, "ZM_VN", socialID);
                        listener.onSuccess(UserID, dob, AccountName,
                                SessionID, oauthCode, socialID);
                    } else {
                        clearcacheSocial(ctx, "ZM_VN");
                        // IZingIDListener takes an int code first and the message second. Parse
                        // errors come as -3 and network errors as -400.
                        listener.onFailure(returnCode, message);
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    clearcacheSocial(ctx, "ZM_VN");
                    listener.onFailure(-3, "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                listener.onFailure(-400, ctx.getResources().getString(
                        R.string.network_is_not_stable));
            }
        });

    }

    /**
     * This method is for Guestlogin
     */
    public static void GuestLogin(final Context ctx, final IGuestLoginListener listner) {
        String gameId = Constants.GAMEID(ctx);
        Constants.ZALO_APP_ID(ctx);
        // The device ID is both sent and signed. It is the only identity a guest request carries
        // besides the game ID.
        String device = MyUniqueID.getIID(ctx);
        RequestParams params = new RequestParams();
        params.add("deviceID", device);
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        // The guest sig covers just gameId, device and timestamp, in that order.
        params.add("sig", nH.a(new String[]{gameId, device,
                timestamp}));
        params.add("gameID", gameId);
        M6_HTTPModel.doPost(Constants.URL_GUESTLOGIN(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody);
                    JSONObject object = new JSONObject(result);
                    int returnCode = object.getInt("returnCode");
                    String message = object.getString("message");
                    if (returnCode == 1) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        String UserID = jsonObject.getString("userID");
                        String SessionID = jsonObject.getString("sessionID");
                        String AccountName = jsonObject.getString("accountName");
                        // A guest session is stored under GU_VN with empty oauthCode and socialID.
                        // ProtectAccount later reads this record back through get.
                        storeChannelLogin(ctx, UserID, SessionID, "", "GU_VN", "");
                        // The fourth argument is always the literal string "false" on this path.
                        listner.onComplete(UserID, SessionID, AccountName, "false");
                    } else {
                        clearcacheSocial(ctx, "GU_VN");
                        listner.onError(message,
                                String.valueOf(returnCode));
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    clearcacheSocial(ctx, "GU_VN");
                    listner.onError(e.getMessage(), "-3");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                listner.onError(
                        ctx.getResources().getString(R.string.network_is_not_stable),
                        "-400");
            }
        });
    }

    /**
     * Returns the MD5 digest of s as lowercase hex, two characters per byte, 32 in total. If MD5
     * is unavailable it prints the stack trace and returns an empty string.
     */
    private static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            // getBytes without a charset uses the platform default, so non-ASCII passwords hash
            // according to that default.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The mask turns the signed byte into 0 to 255, so byte -1 becomes 255 and yields
                // "ff" rather than a sign-extended "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Single-digit values are left-padded, so byte 10 gives "a" and then "0a". This
                // keeps every byte at exactly two characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * This method is used when user turn from non-protect to protect
     *
     * @param ctx
     * @param email
     * @param password
     * @param listener
     */
    public static void ProtectAccount(final Context ctx, final String email,
                                      final String password, final M6_MappingListener listener) {
        try {
            if (loading == null || !loading.isShowing()) {
                loading = new LoadingDialog(ctx, false, false);
                loading.show();
            }
        } catch (Exception e) {
            System.out.println("Error in create LoadingDialog: "
                    + e.getMessage());
        }
        // The user to protect is the stored guest login. If get returns nothing parsable or the
        // record lacks UserID, the listener gets "-3", the dialog is closed, and no request is
        // sent.
        String gameId = Constants.GAMEID(ctx);
        String userID = "";
        try {
            String json = get(ctx, "GU_VN");
            userID = new JSONObject(json).getString("UserID");
        } catch (Exception e) {
            // This listener takes the code first and the message second.
            listener.onError("-3", e.getMessage());
            if (loading != null)
                loading.dismiss();
            return;
        }
        RequestParams params = new RequestParams();
        // The signed order is gameId, userID, email, password hash, timestamp.
        params.add("password", md5(password));
        params.add("email", email);
        params.add("userID", userID);
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        params.add(
                "sig",
                nH.a(new String[]{gameId, userID, email, md5(password),
                        timestamp}));
        params.add("gameID", gameId);
        M6_HTTPModel.doPost(Constants.URL_PROTECTACCOUNT(ctx), params,
                new M6_HTTPListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String result = new String(responseBody);
                            JSONObject object = new JSONObject(result);
                            int returnCode = object.getInt("returnCode");
                            String message = object.getString("message");
                            if (returnCode == 1) {
                                JSONObject jsonObject = object
                                        .getJSONObject("data");
                                String UserID = jsonObject.getString("userID");
                                String AccountName = jsonObject
                                        .getString("accountName");
                                String Email = jsonObject.getString("email");
                                // The IS_PROTECTED flag is written before the stored session is
                                // read below, so it stays "true" even if that read then fails.
                                ShareReference.set(ctx,
                                        "true", IS_PROTECTED);
                                String SessionID = "";
                                try {
                                    // The session ID returned to the caller comes from the stored
                                    // GU_VN record, not from this reply, which is not read for a
                                    // session ID here.
                                    String json = get(ctx,
                                            "GU_VN");
                                    SessionID = new JSONObject(json)
                                            .getString("SessionID");
                                } catch (Exception e) {
                                    listener.onError("-3", e.getMessage());
                                    if (loading != null)
                                        loading.dismiss();
                                    // This early return skips the final dismiss, so the dialog is
                                    // dismissed just before it instead.
                                    return;
                                }
                                listener.onResult(UserID, AccountName, Email,
                                        SessionID);
                            } else {
                                listener.onError(String.valueOf(returnCode),
                                        message);
                            }
                        } catch (JSONException e) {
                            System.out.println("Error: " + e.getMessage());
                            listener.onError(
                                    "-3",
                                    e.getMessage());
                        }
                        // This line is reached after success, a server error or a parse error.
                        // Only the inner early return bypasses it.
                        if (loading != null)
                            loading.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        listener.onError(
                                "-400",
                                ctx.getResources().getString(
                                        R.string.network_is_not_stable));
                        if (loading != null)
                            loading.dismiss();
                    }
                });
    }

    public static void RecoveryAccount(final Context ctx, final String username,
                                       final String password, final M6_RecoverListener listener) {
        try {
            if (loading == null || !loading.isShowing()) {
                loading = new LoadingDialog(ctx, false, false);
                loading.show();
            }
        } catch (Exception e) {
            System.out.println("Error in create LoadingDialog: "
                    + e.getMessage());
        }
        String gameId = Constants.GAMEID(ctx);
        RequestParams params = new RequestParams();
        params.add("password", md5(password));
        // The caller's username is sent under the "email" key and signed in the same position.
        params.add("email", username);
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        params.add(
                "sig",
                nH.a(new String[]{gameId, username, md5(password),
                        timestamp}));
        params.add("gameID", gameId);
        M6_HTTPModel.doPost(Constants.URL_RECOVERY(ctx), params,
                new M6_HTTPListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String result = new String(responseBody);
                            JSONObject object = new JSONObject(result);
                            int returnCode = object.getInt("returnCode");
                            String message = object.getString("message");
                            if (returnCode == 1) {
                                JSONObject jsonObject = object
                                        .getJSONObject("data");
                                String UserID = jsonObject.getString("userID");
                                String AccountName = jsonObject
                                        .getString("accountName");
                                String Email = jsonObject.getString("email");
                                String SessionID = jsonObject
                                        .getString("sessionID");
                                // A recovered account replaces the GU_VN record with the returned
                                // user and session and empty social fields. It is then marked
                                // protected through IS_PROTECTED.
                                storeChannelLogin(ctx, UserID, SessionID, "", "GU_VN", "");
                                ShareReference.set(ctx, "true", IS_PROTECTED);
                                listener.onResult(UserID, AccountName, Email,
                                        SessionID);
                            } else {
                                listener.onError(String.valueOf(returnCode),
                                        message);
                            }
                        } catch (JSONException e) {
                            System.out.println("Error: " + e.getMessage());
                            listener.onError(
                                    "-3",
                                    e.getMessage());
                        }
                        if (loading != null)
                            loading.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        listener.onError(
                                "-400",
                                ctx.getResources().getString(
                                        R.string.network_is_not_stable));
                        if (loading != null)
                            loading.dismiss();
                    }
                });
    }

    public static void ForgetPassword(final Context ctx, final String email,
                                      final M6_ForgetPasswordListner listener) {
        try {
            if (loading == null || !loading.isShowing()) {
                loading = new LoadingDialog(ctx, false, false);
                loading.show();
            }
        } catch (Exception e) {
            System.out.println("Error in create LoadingDialog: "
                    + e.getMessage());
        }
        String gameId = Constants.GAMEID(ctx);
        RequestParams params = new RequestParams();
        params.add("email", email);
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        params.add("timestamp", timestamp);
        // The reset request signs only gameId, email and timestamp.
        params.add("sig",
                nH.a(new String[]{gameId, email, timestamp}));
        params.add("gameID", gameId);
        M6_HTTPModel.doPost(Constants.URL_FORGETPASS(ctx), params,
                new M6_HTTPListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String result = new String(responseBody);
                            JSONObject object = new JSONObject(result);
                            int returnCode = object.getInt("returnCode");
                            String message = object.getString("message");
                            if (returnCode == 1) {
                                // On success the reply's data object is not read. The listener
                                // only learns that returnCode was 1.
                                listener.onSuccess();
                            } else {
                                listener.onError(String.valueOf(returnCode),
                                        message);
                            }

                        } catch (JSONException e) {
                            System.out.println("Error: " + e.getMessage());
                            listener.onError(
                                    "-3",
                                    e.getMessage());
                        }
                        if (loading != null)
                            loading.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        listener.onError(
                                "-400",
                                ctx.getResources().getString(
                                        R.string.network_is_not_stable));
                        if (loading != null)
                            loading.dismiss();
                    }
                });
    }

    /**
     * This callback links M6_ZaloLoginActivity to the server request. Success carries the Zalo
     * socialID and oauthCode, and onCancel signals that the user left without logging in.
     */
    public interface OnZaloLoginListener {
        void onZaloLoginSuccessful(String socialID, String oauthCode);

        void onCancel();
    }

    /**
     * The flow is two-phase. This method only starts the activity and installs a callback, and the
     * server request happens later, inside onZaloLoginSuccessful.
     */
    public static void ZaloLogin(final Context ctx, final IZaloLoginListener listener) {
        Intent intent = new Intent(ctx, M6_ZaloLoginActivity.class);
        // The extra isLogin=true goes to M6_ZaloLoginActivity with the launch intent.
        intent.putExtra("isLogin", true);
        ctx.startActivity(intent);
        // zalologinlistener is a single slot, so each call replaces the previous callback and only
        // the most recent caller's listener can be reached through it.
        zalologinlistener = new OnZaloLoginListener() {
            @Override
            public void onZaloLoginSuccessful(String socialID, String oauthCode) {
                // Success hands off to requestUserIDZalo, which shows the loading dialog and
                // reports to the same IZaloLoginListener.
                requestUserIDZalo(ctx, socialID, oauthCode, listener);
            }

            @Override
            public void onCancel() {
                // A cancel is reported with the localized cancel message and an empty code string.
                // No server request is made and no cache is cleared.
                listener.onError(ctx.getResources().getString(R.string.mto_mgs_cancel_zalo_login),
                        "");
            }
        };
    }

    /**
     * Every registered observer receives the same socialID and oauthCode, in the iteration order
     * of observers. With no observers, nothing happens.
     */
    public void loginSucessed(String socialID, String oauthCode) {
        for (OnZaloLoginListener mActionListener : observers) {
            mActionListener.onZaloLoginSuccessful(socialID, oauthCode);
        }
    }

    /**
     * Removes one observer so it no longer receives loginSucessed calls.
     */
    public static void removeOnLoginListener(
            OnZaloLoginListener mActionListener) {
        observers.remove(mActionListener);
    }
}
