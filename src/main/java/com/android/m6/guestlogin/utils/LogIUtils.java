/*
 * Collects device, install and app identifiers and posts them as form parameters to the server URL
 * from Constants, and reports installation, registration and purchase events to AppsFlyer. Most
 * senders build a RequestParams with a "do" action name. They fill it from session storage
 * (FileUtils), shared preferences, the AppsFlyer UID, the install referrer and a CHANNEL entry in
 * MTO.properties, then post it asynchronously; the three log senders re-post the same params up to
 * twice on failure. The static AdId is filled by the background thread GGAID starts and is read by
 * the log senders, which fall back to the session value "GAID" while it is empty. sendBootStrap
 * stores the connection-check policy under NETWORK_CONNECTION_POLICY, using 300000 when the server
 * gives nothing usable.
 */
package com.android.m6.guestlogin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Receiver;
import com.appsflyer.AppsFlyerLib;
import com.loopj.android.http.RequestParams;
import com.ralravel.zalo.zalosdk.core.log.Log;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONObject;

import vn.com.quadeno.mto.sdk.MTO_EmulatorDetector;

/**
 * Every member reached from outside is static; the two file helpers at the end are private
 * instance methods.
 */
public class LogIUtils {
    /**
     * Advertising id cached by the thread GGAID starts; it stays "" until that thread succeeds, so
     * readers test for "" and fall back to the copy persisted under session key "GAID".
     */
    private static String AdId = "";
    /**
     * Default policy value that sendBootStrap stores whenever the reply lacks a usable timer or
     * the request fails; it is a string because it is passed straight to FileUtils.storeSes.
     */
    public static String INTERNAL_CHECK_NETWORK_CONNECTION_POLICY = "300000";
    /**
     * Session key under which sendBootStrap stores the policy, whether it came from the server or
     * from the default above.
     */
    public static String INTERNAL_CHECK_NETWORK_CONNECTION_POLICY_STR = "NETWORK_CONNECTION_POLICY";

    /**
     * Posts a "Timer.startTime" report with OS release, model, package, AppsFlyer UID and the
     * current time in milliseconds; both callbacks are empty, so the outcome is neither logged nor
     * retried.
     */
    public static void checkNetWork(Context context) {
        RequestParams params = new RequestParams();
        params.put("do", "Timer.startTime");
        params.put("os", Build.VERSION.RELEASE);
        params.put("device", Build.MODEL);
        params.put("device_os", "android");
        params.put("package_name", context.getApplicationContext().getPackageName());
        // Any exception from the AppsFlyer lookup still sends the field as an empty string, so the
        // request always carries appFlyer_id.
        try {
            params.put("appFlyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        } catch (Exception e) {
            params.put("appFlyer_id", "");
        }
        params.put("start_time", Long.toString(System.currentTimeMillis()));
        System.out.println(Constants.getURL(context) + "?" + params.toString());
        // The 5 is passed as doPostWithTimeOut's timeout argument; the other senders in this class
        // use plain doPost.
        M6_HTTPModel.doPostWithTimeOut(5, Constants.getURL(context),
                params, new M6_HTTPListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    }
                });
    }

    /**
     * Fetches the advertising id on a new thread and returns at once, so callers cannot rely on
     * AdId being set when this returns; a failure is only printed and leaves AdId and the stored
     * value unchanged.
     */
    private static void GGAID(final Context ctx) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo myAdvertisingIdClient = AdvertisingIdClient
                            .getAdvertisingIdInfo(ctx);
                    // The id is cached in memory first, so later senders in this process can skip
                    // the session lookup.
                    AdId = myAdvertisingIdClient.getId();
                    @SuppressWarnings("unused")
                    boolean isLAT = myAdvertisingIdClient.isLimitAdTrackingEnabled();
                    // Persisting the id lets a later call, or a later launch, send it even before
                    // this process's lookup finishes.
                    FileUtils.storeSes(ctx, AdId, "GAID");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * log tracking af purchase
     *
     * @param context
     * @param af_revenue
     * @param af_content_type
     * @param af_content_id
     * @param af_currency
     */
    public static void SendAFLogTracking(Context context, String af_revenue, String af_content_type, String af_content_id,
                                         String af_currency) {
        // The four values are passed as strings under AppsFlyer's af_ keys with event name
        // "af_purchase"; the catch covers the whole body, so a tracking failure is logged and
        // never reaches the caller.
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", af_revenue);
            eventValue.put("af_content_type", af_content_type);
            eventValue.put("af_content_id", af_content_id);
            eventValue.put("af_currency", af_currency);
            AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
            Log.d(Constants.VNG_LOGTAG, "AFInAppEventType.PURCHASE: sent");
        } catch (Exception e) {
            Log.e(Constants.VNG_LOGTAG, "ERROR_AFInAppEventType.PURCHASE: " + e.getMessage());
        }
    }
    /**
     * READ A META-DATA VALUE FROM MANIFEST.XML
     *
     * @param ctx
     * @param key
     * @return
     */
    public static String retrieveKey(Context ctx, String key) {
        // Returns "" when the app has no meta-data bundle, the key is absent or the package lookup
        // fails; otherwise the value is stringified and trimmed, so an integer entry 42 comes back
        // as "42" and " abc " as "abc".
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null)
                return "";
            Object value = ai.metaData.get(key);
            if (value != null)
                return String.valueOf(value).trim();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
    /**
     * AF track installation
     *
     * @param act
     */
    public static void sendAFInstallation(Activity act) {
        // Tags the installation event with the game id from Constants, then calls startTracking on
        // the Application; an exception skips the remaining steps and only its message is logged.
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("installation", Constants.GAMEID(act));
            AppsFlyerLib.getInstance().trackEvent(act, "installation", eventValue);
            AppsFlyerLib.getInstance().startTracking(act.getApplication(), "installation");
            Log.d(Constants.VNG_LOGTAG, "Sent AF [installation] log");
        } catch (Exception e) {
            Log.d(Constants.VNG_LOGTAG, e.getMessage());
        }
    }
    /**
     * AF track registration
     *
     * @param act
     */
    public static void sendAFRegistration(Activity act) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The event carries whatever user id FileUtils holds under "userId" at call time, so
            // it reflects a registration only after that value has been saved.
            eventValue.put("registration", FileUtils.getLastestSupport(act, "userId"));
            AppsFlyerLib.getInstance().trackEvent(act, "registration", eventValue);
            AppsFlyerLib.getInstance().startTracking(act.getApplication(), "registration");
            Log.d(Constants.VNG_LOGTAG, "Sent AF [registration] log");
        } catch (Exception e) {
            Log.d(Constants.VNG_LOGTAG, e.getMessage());
        }
    }


    /**
     * Asks the server for "Time.getTime" and stores the result as the network-check policy; after
     * the request completes, one value is stored under NETWORK_CONNECTION_POLICY whichever way it
     * ends.
     */
    public static void sendBootStrap(final Context ctx) {
        RequestParams params = new RequestParams();
        params.put("do", "Time.getTime");
        params.put("os", "android");
        params.put("package", ctx.getApplicationContext().getPackageName());
        System.out.println(params.toString());
        M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The body is decoded with the platform default charset before JSON parsing.
                String strInfo = new String(response);
                System.out.println(strInfo);
                try {
                    JSONObject responeJSON = new JSONObject(strInfo);
                    String timer = responeJSON
                            .getString("timer");
                    // Appending "000" scales a whole-number reply by 1000 as text: timer "300" is
                    // stored as "300000", the same form as the default constant.
                    FileUtils.storeSes(ctx, timer+"000", INTERNAL_CHECK_NETWORK_CONNECTION_POLICY_STR);
                } catch (Exception e) {
                    // A body that is not JSON or has no "timer" key stores the default instead of
                    // leaving the key unset or stale.
                    FileUtils.storeSes(ctx, INTERNAL_CHECK_NETWORK_CONNECTION_POLICY, INTERNAL_CHECK_NETWORK_CONNECTION_POLICY_STR);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed request stores the same default as an unparsable reply, so readers of
                // the key see a value either way.
                FileUtils.storeSes(ctx, INTERNAL_CHECK_NETWORK_CONNECTION_POLICY,
                        INTERNAL_CHECK_NETWORK_CONNECTION_POLICY_STR);
            }
        });
    }

    /**
     * Sends the token saved under session key "GCM_ID"; it is posted even when empty, and the
     * success message is only logged when a token exists.
     */
    public static void sendDeviceToken(final Context ctx) {
        RequestParams params = new RequestParams();
        params.put("do", "DeviceToken.push");
        params.put("os", "android");
        params.put("package_name", ctx.getPackageName());
        params.put("devicetoken", FileUtils.getSes(ctx, "GCM_ID"));
        System.out.println(Constants.getURL(ctx) + "?" + params.toString());
        Log.d(Constants.VNG_LOGTAG, "Device_Token: " + FileUtils.getSes(ctx, "GCM_ID"));
        M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The token is read again here, so the check reflects the session value when the
                // reply arrives, not when the request was built.
                if (!TextUtils.isEmpty(FileUtils.getSes(ctx, "GCM_ID")))
                    Log.d(Constants.VNG_LOGTAG, "Successfuly sent device token to server");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d(Constants.VNG_LOGTAG, "Failed in sending device token to server");
            }
        });
    }
    /**
     * SEND A USER LOG TO SERVER, RETRYING UP TO TWO TIMES ON FAILURE
     *
     * @param uid
     * @param type
     * @param context
     * @param isActive
     */
    public static void sendLog(String uid, String type, final Context context, boolean isActive) {
        // params is final because the nested failure callbacks post this same object again, so
        // every retry sends identical fields.
        final RequestParams params = new RequestParams();
        // Starts a new advertising-id lookup; its result is usually not ready for this request,
        // which is why advertising_id below can fall back to the stored value.
        GGAID(context);
        String gcm_id = "";
        String game_version = "";
        String resolution = "";
        String afVersion = "";
        // These lookups run in order inside one try, so the first that throws leaves itself and
        // every later one at "".
        try {
            gcm_id = FileUtils.getSes(context, "GCM_ID");
            game_version = ShareReference.get(context, Constants.GAME_VERSION);
            resolution = Utilities.getScreenResolutionForLog(context);
            afVersion = AppsFlyerLib.getInstance().getSdkVersion();
        } catch (Exception e) {
        }
        params.put("device_token", gcm_id);
        params.put("do", "Log.writeLog");
        params.put("os", Build.VERSION.RELEASE);
        params.put("device", Build.MODEL);
        params.put("userID", uid);
        params.put("type", type);
        // Prefers the in-memory id; while AdId is still "", the value persisted by an earlier
        // lookup is sent instead.
        params.put("advertising_id", AdId.equals("") ? FileUtils.getSes(context, "GAID") : AdId);
        params.put("sdk_version", M6_LoginManager.VERSION);
        params.put("zalo_version", ZaloSDK.Instance.getVersion());
        params.put("payment_version", "1.4.0-IABOnly-K");
        params.put("device_os", "android");
        params.put("game_version", game_version);
        params.put("af_version", afVersion);
        params.put("resolution", resolution);
        // iid and device_id both carry the MyUniqueID value.
        params.put("iid", MyUniqueID.getIID(context));
        params.put("package_name", context.getPackageName());
        params.put("device_id", MyUniqueID.getIID(context));
        // action is only added for active calls; otherwise the field is absent, not empty.
        if (isActive) {
            params.put("action", "active");
        }
        // device_info shares this try: if the AppsFlyer lookup throws it is never added, and if
        // the emulator listing throws, the catch sets appFlyer_id to "".
        try {
            String af_UID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            if (null == af_UID) {
                params.put("appFlyer_id", "");
            } else {
                params.put("appFlyer_id", af_UID);
            }
            params.put("device_info", MTO_EmulatorDetector.getDeviceListing());

        } catch (Exception e) {
            params.put("appFlyer_id", "");
        }
        // A null or failed referrer lookup is sent as "", so the referrer field is always present.
        String referrer = null;
        try {
            referrer = M6_Receiver.getReferrer(context);
        } catch (Exception e) {
        }
        if (referrer == null) {
            params.put("referrer", "");
        } else {
            params.put("referrer", referrer);
        }
        // channel stays "" when reading the properties fails or returns null; if the file loads
        // without a CHANNEL entry, Properties.getProperty returns null and channel becomes null.
        String channel ="";
        try{
            AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(
                    context);
            Properties p = assetsPropertyReader.getProperties("MTO.properties");
            if(p != null){
                channel = p.getProperty("CHANNEL");
            }else{
                System.out.println("Channel null");
            }
        }catch(Exception e){

        }
        params.put("channel", channel);
        // Up to three attempts: each failure callback posts the same params again, and a third
        // failure is silently dropped.
        M6_HTTPModel.doPost(Constants.getURL(context), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d(Constants.VNG_LOGTAG, "Successfully sent log ===> 'writelog'");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Second attempt, sent right after the first failure with no delay.
                M6_HTTPModel.doPost(Constants.getURL(context), params, new M6_HTTPListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        Log.d(Constants.VNG_LOGTAG, "Successfully sent log  in the second times===> 'writelog'");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Log.d(Constants.VNG_LOGTAG, "Failed in sending log in the second time===> 'writelog'");
                        // Third and last attempt; its failure callback is empty.
                        M6_HTTPModel.doPost(Constants.getURL(context), params, new M6_HTTPListener() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                Log.d(Constants.VNG_LOGTAG, "Successfully sent log  in the third time===> 'writelog'");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * SEND A LOGIN FAILURE LOG TO SERVER, RETRYING UP TO TWO TIMES ON FAILURE
     *
     * @param type
     * @param context
     * @param sdkErrorCode
     * @param sdkMessage
     * @param username
     */

    public static void sendLogLoginFail(String type, final Context context, String sdkErrorCode,
                                        String sdkMessage, String username) {
        Log.d(Constants.VNG_LOGTAG, "Stating --- sendLogLoginFail");
        final RequestParams params = new RequestParams();
        // As in sendLog, this lookup usually finishes after the request is built, so
        // advertising_id can fall back to the stored "GAID" value.
        GGAID(context);
        String gcm_id = "";
        String game_version = "";
        String resolution = "";
        String afVersion = "";
        try {
            gcm_id = FileUtils.getSes(context, "GCM_ID");
            game_version = ShareReference.get(context, Constants.GAME_VERSION);
            resolution = Utilities.getScreenResolutionForLog(context);
            afVersion = AppsFlyerLib.getInstance().getSdkVersion();

        } catch (Exception e) {
        }
        params.put("device_token", gcm_id);
        params.put("do", "Log.writeLoginFailed");
        params.put("os", Build.VERSION.RELEASE);
        params.put("device", Build.MODEL);
        params.put("type", type);
        params.put("advertising_id", AdId.equals("") ? FileUtils.getSes(context, "GAID") : AdId);
        params.put("sdk_version", M6_LoginManager.VERSION);
        params.put("zalo_version", ZaloSDK.Instance.getVersion());
        params.put("payment_version", "1.4.0-IABOnly-K");
        params.put("device_os", "android");
        params.put("sdk_errorCode", sdkErrorCode);
        params.put("sdk_errorMessage", sdkMessage);
        params.put("game_version", game_version);
        params.put("af_version", afVersion);
        params.put("resolution", resolution);
        params.put("iid", MyUniqueID.getIID(context));
        params.put("package_name", context.getPackageName());
        params.put("device_id", MyUniqueID.getIID(context));
        try {
            // username is only sent when non-empty; it is put before the AppsFlyer lookup, so a
            // later exception in this try does not drop it.
            if (!TextUtils.isEmpty(username)) {
                params.put("username", username);
            }
            String af_UID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            if (null == af_UID) {
                params.put("appFlyer_id", "");

            } else {
                params.put("appFlyer_id", af_UID);
            }
            // If the emulator listing throws, device_info is omitted and the catch sets
            // appFlyer_id to "".
            params.put("device_info", MTO_EmulatorDetector.getDeviceListing());
        } catch (Exception e) {
            params.put("appFlyer_id", "");
        }
        String referrer = null;
        try {
            referrer = M6_Receiver.getReferrer(context);
        } catch (Exception e) {
        }
        if (referrer == null) {
            params.put("referrer", "");
        } else {
            params.put("referrer", referrer);
        }
        String channel ="";
        try{
            AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(
                    context);
            // Same CHANNEL lookup as in sendLog: "" when loading fails, null when the file lacks
            // the key.
            Properties p = assetsPropertyReader.getProperties("MTO.properties");
            if(p != null){
                channel = p.getProperty("CHANNEL");
            }else{
                System.out.println("Channel null");
            }
        }catch(Exception e){

        }
        params.put("channel", channel);
        // Same three-attempt chain as sendLog, posting the identical params each time; the log
        // texts in the retries are those of sendLog.
        M6_HTTPModel.doPost(Constants.getURL(context), params, new M6_HTTPListener() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                M6_HTTPModel.doPost(Constants.getURL(context), params, new M6_HTTPListener() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Log.d(Constants.VNG_LOGTAG, "Failed in sending log in the second time===> 'writelog'");
                        M6_HTTPModel.doPost(Constants.getURL(context), params, new M6_HTTPListener() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                Log.d(Constants.VNG_LOGTAG, "Successfully sent log  in the third time===> 'writelog'");
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        Log.d(Constants.VNG_LOGTAG, "Successfully sent log  in the second times===> 'writelog'");
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(Constants.VNG_LOGTAG, "[Login fail] log has been sent to server!");
            }
        });
    }

    /**
     * Sends a smaller device report under "Log.writeLogOpenApp" (no userID, resolution, af_version
     * or error fields) with the same three-attempt retry.
     */
    public static void sendLogOpenApp(final Context context) {
        Log.d(Constants.VNG_LOGTAG, "Starting to send log open app!");
        final RequestParams params = new RequestParams();
        GGAID(context);
        String gcm_id = "";
        String game_version = "";
        // A failure reading the token leaves game_version at "" as well, since both share this
        // try.
        try {
            gcm_id = FileUtils.getSes(context, "GCM_ID");
            game_version = ShareReference.get(context, Constants.GAME_VERSION);
        } catch (Exception e) {

        }
        params.put("device_token", gcm_id);
        params.put("do", "Log.writeLogOpenApp");
        params.put("os", Build.VERSION.RELEASE);
        params.put("device", Build.MODEL);
        params.put("advertising_id", AdId.equals("") ? FileUtils.getSes(context, "GAID") : AdId);
        params.put("sdk_version", M6_LoginManager.VERSION);
        params.put("zalo_version", ZaloSDK.Instance.getVersion());
        params.put("payment_version", "1.4.0-IABOnly-K");
        params.put("device_os", "android");
        params.put("game_version", game_version);
        params.put("iid", MyUniqueID.getIID(context));
        params.put("package_name", context.getPackageName());
        params.put("device_id", MyUniqueID.getIID(context));
        //appFlyer
        try {
            String af_UID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            if (null == af_UID) {
                params.put("appFlyer_id", "");
            } else {
                params.put("appFlyer_id", af_UID);
            }
        } catch (Exception e) {
            params.put("appFlyer_id", "");

        }
        //referrer
        String referrer = null;
        // device_info and its debug listing share the referrer's try, so if getReferrer throws
        // they are skipped and referrer is sent as "".
        try {
            referrer = M6_Receiver.getReferrer(context);
            params.put("device_info", MTO_EmulatorDetector.getDeviceListing());
            Log.d(Constants.VNG_LOGTAG,MTO_EmulatorDetector.getDeviceListingDebug());
        } catch (Exception e) {
            referrer = null;
        }
        if (referrer == null) {
            params.put("referrer", "");
        } else {
            params.put("referrer", referrer);
        }
        String channel ="";
        try{
            AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(
                    context);
            // Same CHANNEL lookup as in sendLog: "" when loading fails, null when the file lacks
            // the key.
            Properties p = assetsPropertyReader.getProperties("MTO.properties");
            if(p != null){
                channel = p.getProperty("CHANNEL");
            }else{
                System.out.println("Channel null");
            }
        }catch(Exception e){

        }
        params.put("channel", channel);
        System.out.println("GAME: sendLogOpenApp: Params: "+params);
        // Each failure triggers one more identical post, up to three in all; the outcome of each
        // attempt is logged.
        M6_HTTPModel.doPost(Constants.getURL(context), params, new M6_HTTPListener() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                M6_HTTPModel.doPost(Constants.getURL(context), params, new M6_HTTPListener() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        M6_HTTPModel.doPost(Constants.getURL(context), params, new M6_HTTPListener() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                Log.d(Constants.VNG_LOGTAG,"GAME: sendLogOpenApp: Failure!");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                Log.d(Constants.VNG_LOGTAG,"GAME: sendLogOpenApp: Success!(The third time)");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.d(Constants.VNG_LOGTAG,"GAME: sendLogOpenApp: Success!(The second time)");
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(Constants.VNG_LOGTAG,"GAME: sendLogOpenApp: Success!(The first time)");
            }
        });
    }

    /**
     * Shows the message in a new MessageDialog bound to act; each call creates another dialog.
     */
    public static void showMessage(Activity act, String message) {
        MessageDialog dialog = new MessageDialog(act);
        dialog.setText(message);
        dialog.show();
    }

    /**
     * Reads fname plus ".txt" from the app's private file storage and joins the lines without
     * separators; a missing or unreadable file is logged and yields "".
     */
    private String readFromFile(Context context, String fname) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(fname + ".txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line terminators, so lines "ab" and "cd" come back as "abcd".
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Writes data to fname plus ".txt" in private file storage, where readFromFile with the same
     * fname reads it back; a write failure is only logged.
     */
    private void writeToFile(String data, Context context, String fname) {
        final OutputStreamWriter outputStreamWriter;
        final boolean isSDPresent = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        try {
            // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
            outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fname + ".txt",
                    Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
}
