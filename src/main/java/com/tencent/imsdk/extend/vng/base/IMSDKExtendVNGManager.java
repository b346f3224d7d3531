/*
 * Singleton behind the static VNG facade: it holds the Activity given to initialize, the stats
 * reporter and an M6_LoginManager obtained by reflection, and routes button display, lifecycle,
 * permission and AppsFlyer calls to them. initialize must run first. When mContext or
 * mLoginManager is null, the other methods skip their work and instead log, report an error event,
 * or do nothing. Work on the login button and activity results is posted to the UI thread with
 * runOnUiThread. Stats go through reportEvent, which records nothing until initialize has created
 * mInnerStat, and loginFB always answers NOSUPPORT.
 */
package com.tencent.imsdk.extend.vng.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;

import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.Foreground;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.utils.Utilities;
import com.appsflyer.AppsFlyerLib;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.vng.api.IMSDKExtendVNGListener;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMHttpClient;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MetaDataUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKExtendVNGManager {
    private static final int ANDROID_PLATFORM = 2;
    /**
     * Sent as the iChannel parameter of the token refresh request, as the string "1".
     */
    private static final int FACEBOOK_CHANNEL = 1;
    private static final String IMSDK_VERSION = "1.12.7";
    private static final String META_DATA_APPFLYER_KEY_NAME = "APPSFLYER_KEY";
    private static final String THIRD_DEFAULT_ERROR_MSG = "";
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile IMSDKExtendVNGManager mInstance = null;
    /**
     * Null until updateToken first runs; that run also rebuilds REFRESHTOKEN_LOGIN_URL.
     */
    private static volatile String mServerUrl = null;
    /**
     * Evaluated when the class loads, which is the first getInstance call and so comes before
     * initialize calls IMConfig.initialize; updateToken recomputes it on its first run.
     */
    public static String REFRESHTOKEN_LOGIN_URL = IMConfig.getSdkServerUrl() + "/user/updateToken";
    /**
     * Replaced by each initialize call and cast to Activity by most methods, so it must be an
     * Activity.
     */
    private Context mContext;
    protected IMInnerStat mInnerStat;
    private IMSDKExtendVNGListener mListener;
    /**
     * Stays null when the reflective lookup fails; showPlatform and hidePlatform then report an
     * error event.
     */
    private M6_LoginManager mLoginManager;

    /**
     * Reads the APPSFLYER_KEY application meta-data entry; without a stored context it logs a
     * warning and returns the initial key unchanged.
     */
    private String getAppsflyerKey() {
        String key = "";
        if (mContext != null) {
            key = MetaDataUtil.readMetaDataFromApplication(mContext, META_DATA_APPFLYER_KEY_NAME);
        } else {
            IMLogger.w("VNGStatHelper context is null, please check init");
        }
        IMLogger.d("VNGStatHelper appflyerKey is : " + key);
        return key;
    }

    private String getChannel() {
        return "VNG";
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once an instance exists, and
     * the second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static IMSDKExtendVNGManager getInstance() {
        if (mInstance == null) {
            synchronized (IMSDKExtendVNGManager.class) {
                if (mInstance == null) {
                    mInstance = new IMSDKExtendVNGManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Loads VNGLogin by name, creates it through its no-argument constructor and calls its
     * declared getLoginManager method. Any failure is logged, reported as an error event named
     * after the exception kind, and yields null.
     */
    private M6_LoginManager getLoginManager() {
        try {
            Class<?> vngLoginClass = Class.forName("com.tencent.imsdk.vng.login.VNGLogin");
            Method getLoginManagerMethod = vngLoginClass.getDeclaredMethod("getLoginManager");
            return (M6_LoginManager) getLoginManagerMethod.invoke(vngLoginClass.newInstance());
        } catch (ClassNotFoundException e) {
            IMLogger.w("getLoginManager catch ClassNotFoundException : " + e.getMessage());
            reportEvent("getLoginManager", "ClassNotFoundException", "error", IMInnerStat.convertProperties(e));
        } catch (IllegalAccessException e) {
            IMLogger.w("getLoginManager catch InstantiationException : " + e.getMessage());
            reportEvent("getLoginManager", "IllegalAccessException", "error", IMInnerStat.convertProperties(e));
        } catch (Exception e) {
            IMLogger.w("getLoginManager catch Exception : " + e.getMessage());
            reportEvent("getLoginManager", "Exception", "error", IMInnerStat.convertProperties(e));
        }
        return null;
    }

    /**
     * Prefix plus the lowercased channel, giving extend_vng for every event.
     */
    private String getStatID() {
        return "extend_" + getChannel().toLowerCase();
    }

    /**
     * Open id of the current login for stats, or null when there is no login result.
     */
    private String getStatOpenId() {
        return IMLogin.getLoginResult() != null ? IMLogin.getLoginResult().openId : null;
    }

    private String getStatVersion() {
        return IMSDK_VERSION;
    }

    /**
     * Sends the open id, inner token, channel and given access token to REFRESHTOKEN_LOGIN_URL.
     * Every outcome except a transport error or a cancel, including need-login and server failure,
     * arrives through callback.onSuccess, so callers must check retCode rather than which callback
     * fired.
     */
    private void updateToken(String accessToken, final IMCallback<IMResult> callback) {
        IMLogger.d("IMSDKExtendVNGManager updateToken begin");
        final IMLoginResult loginResult = IMLogin.getLoginResult();
        // Only imsdkRetCode 1 on the stored login result lets the request proceed; a missing
        // result or any other code answers NEEDLOGIN with imsdkRetCode 10 at once, with no request
        // sent.
        if (loginResult == null || loginResult.imsdkRetCode != 1) {
            IMLogger.d("IMSDKExtendVNGManager updateToken need login");
            IMResult ret = new IMResult();
            ret.retCode = IMErrorDef.NEEDLOGIN;
            ret.retMsg = IMErrorDef.getErrorString(ret.retCode);
            ret.imsdkRetCode = 10;
            ret.imsdkRetMsg = IMErrorMsg.getMessageByCode(ret.imsdkRetCode);
            ret.thirdRetCode = -1;
            ret.thirdRetMsg = "";
            callback.onSuccess(ret);
            return;
        }
        String open_id = loginResult.openId;
        String innerToken = loginResult.guidToken;
        IMConfig.getGameId();
        if (mServerUrl == null) {
            mServerUrl = IMConfig.getSdkServerUrl();
            REFRESHTOKEN_LOGIN_URL = IMConfig.getSdkServerUrl() + "/user/updateToken";
        }
        Map<String, String> map = new HashMap<>();
        map.put("sInnerToken", innerToken);
        map.put("iOpenid", open_id);
        map.put("iChannel", String.valueOf(FACEBOOK_CHANNEL));
        map.put("Access_Token", accessToken);
        new IMHttpClient().get(REFRESHTOKEN_LOGIN_URL, map, new IMCallback<String>() {
            public void onSuccess(String result) {
                IMLogger.d("IMSDKExtendVNGManager updateToken onSuccess : " + result);
                try {
                    IMResult ret = new IMResult(new JSONObject(result));
                    // A response whose retCode equals SUCCESS is kept with imsdkRetCode 1; any
                    // other retCode is overwritten with SERVER and imsdkRetCode 5, so the server's
                    // own code is not passed on.
                    if (ret.retCode == IMErrorDef.SUCCESS) {
                        ret.imsdkRetCode = 1;
                        ret.imsdkRetMsg = IMErrorMsg.getMessageByCode(ret.imsdkRetCode);
                        ret.thirdRetCode = -1;
                        ret.thirdRetMsg = "";
                    } else {
                        ret.retCode = IMErrorDef.SERVER;
                        ret.retMsg = IMErrorDef.getErrorString(ret.retCode);
                        ret.imsdkRetCode = 5;
                        ret.imsdkRetMsg = IMErrorMsg.getMessageByCode(ret.imsdkRetCode);
                        ret.thirdRetCode = -1;
                        ret.thirdRetMsg = "";
                    }
                    callback.onSuccess(ret);
                } catch (JSONException e) {
                    IMLogger.d("IMSDKExtendVNGManager catch JSONException : " + e.getMessage());
                    IMResult ret2 = new IMResult();
                    ret2.retCode = IMErrorDef.SERVER;
                    ret2.retMsg = IMErrorDef.getErrorString(ret2.retCode);
                    ret2.imsdkRetCode = 5;
                    ret2.imsdkRetMsg = IMErrorMsg.getMessageByCode(ret2.imsdkRetCode);
                    ret2.thirdRetCode = -1;
                    ret2.thirdRetMsg = "";
                    callback.onSuccess(ret2);
                }
            }

            public void onError(IMException ex) {
                IMLogger.d("IMSDKExtendVNGManager updateToken onError");
                callback.onError(ex);
            }

            public void onCancel() {
                IMLogger.d("IMSDKExtendVNGManager updateToken onCancel");
                callback.onCancel();
            }
        });
    }

    /**
     * Hides the login button on the UI thread; a missing context or login manager is reported as
     * an error event with empty Properties.
     */
    public void hidePlatform() {
        IMLogger.d("IMSDKExtendVNGManager hidePlatform begin");
        if (this.mContext != null) {
            ((Activity) this.mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if (mLoginManager != null) {
                        mLoginManager.VNGButtonHide();
                    } else {
                        IMLogger.d("IMSDKExtendVNGManager hidePlatform M6_LoginManager is null, please check init");
                        reportEvent("hidePlatform", "check M6_LoginManager", "error", new Properties());
                    }
                }
            });
        } else {
            IMLogger.w("IMSDKExtendVNGManager context is null, please check init");
            reportEvent("hidePlatform", "check context", "error", new Properties());
        }
        IMLogger.d("IMSDKExtendVNGManager hidePlatform end");
    }

    /**
     * Can be called again: the context is replaced each time, but the stats reporter and login
     * manager are created only when still null, so the create event is reported once. A context
     * that is not an Activity makes the Foreground.init cast throw.
     */
    public void initialize(Context context) {
        IMLogger.d("IMSDKExtendVNGManager initialize begin");
        IMConfig.initialize(context);
        this.mContext = context;
        // Foreground state for the tracking that onResume starts.
        Foreground.init((Activity) context);
        // mInnerStat is created before getLoginManager runs, so failures of the reflective lookup
        // are reported rather than dropped by reportEvent.
        if (this.mInnerStat == null) {
            this.mInnerStat = new IMInnerStat(context, getStatVersion());
            this.mInnerStat.reportEvent(getStatID(), true, "initialize", "create", "success", getStatOpenId(), IMInnerStat.convertProperties(context));
        }
        if (this.mLoginManager == null) {
            this.mLoginManager = getLoginManager();
        }
        IMLogger.d("IMSDKExtendVNGManager initialize end");
    }

    /**
     * Answers synchronously through onError with NOSUPPORT and imsdkRetCode 7, so the facade's
     * listener, if any, gets its result before the facade's loginFB returns.
     */
    public void loginFB(final IMCallback<IMResult> callback) {
        IMLogger.d("IMSDKExtendVNGManager loginFB not support");
        callback.onError(new IMException(IMErrorDef.NOSUPPORT, "not support", 7, IMErrorMsg.getMessageByCode(7)));
    }

    /**
     * Passes the result to the static M6_LoginManager.sCallbackManager on the UI thread when one
     * exists; the boolean it returns is only logged. Without a context nothing happens and nothing
     * is reported.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        IMLogger.d("IMSDKExtendVNGManager onActivityResult begin");
        if (this.mContext != null) {
            ((Activity) this.mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if (M6_LoginManager.sCallbackManager != null) {
                        boolean ret = M6_LoginManager.sCallbackManager.onActivityResult(requestCode, resultCode, intent);
                        IMLogger.d("IMSDKExtendVNGManager M6_LoginManager onActivityResult : " + ret);
                    }
                }
            });
        }
        IMLogger.d("IMSDKExtendVNGManager onActivityResult end");
    }

    /**
     * Starts AppsFlyer tracking for the Activity's Application with the key from meta-data, then
     * sends deep link data; without a context it does nothing.
     */
    public void onCreate() {
        IMLogger.d("IMSDKExtendVNGManager onCreate begin");
        if (this.mContext != null) {
            String afKey = getAppsflyerKey();
            AppsFlyerLib.getInstance().startTracking(((Activity) this.mContext).getApplication(), afKey);
            AppsFlyerLib.getInstance().sendDeepLinkData((Activity) this.mContext);
        }
        IMLogger.d("IMSDKExtendVNGManager onCreate end");
    }

    /**
     * Unlike most methods here, checks instanceof Activity before casting, so a non-Activity
     * context skips the request instead of throwing.
     */
    public void onRequestPermissions(String[] permissions, int requestCode) {
        IMLogger.d(" onRequestPermissions permissions start =" + permissions);
        if (this.mContext != null && (this.mContext instanceof Activity)) {
            ActivityCompat.requestPermissions((Activity) this.mContext, permissions, requestCode);
        }
        IMLogger.d(" onRequestPermissions permissions end  ");
    }

    /**
     * Hands the permission results to BaseActivity.handleRuntimePermissionResult under the same
     * Activity check.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IMLogger.d("onRequestPermissionsResult begin");
        if (this.mContext != null && (this.mContext instanceof Activity)) {
            BaseActivity.handleRuntimePermissionResult((Activity) this.mContext, requestCode, permissions, grantResults);
        }
        IMLogger.d("onRequestPermissionsResult end");
    }

    /**
     * Logs a warning instead of tracking when initialize has not stored a context.
     */
    public void onResume() {
        IMLogger.d("IMSDKExtendVNGManager onResume begin");
        if (this.mContext != null) {
            Utilities.MTOTracking(this.mContext);
        } else {
            IMLogger.w("IMSDKExtendVNGManager context is null, please check init");
        }
        IMLogger.d("IMSDKExtendVNGManager onResume end");
    }

    /**
     * Reports a non-initial event (the flag is false; only initialize passes true) under
     * extend_vng with the current open id; events are dropped while mInnerStat is null.
     */
    protected void reportEvent(String key, String name, String result, Properties prop) {
        if (this.mInnerStat != null) {
            this.mInnerStat.reportEvent(getStatID(), false, key, name, result, getStatOpenId(), prop);
        }
    }

    /**
     * Same as the other overload, with newGuid passed through to IMInnerStat.
     */
    protected void reportEvent(String key, String name, String result, Properties prop, boolean newGuid) {
        if (this.mInnerStat != null) {
            this.mInnerStat.reportEvent(getStatID(), false, key, name, result, getStatOpenId(), prop, newGuid);
        }
    }

    public void setListener(IMSDKExtendVNGListener listener) {
        IMLogger.d("IMSDKExtendVNGManager setListener...");
        this.mListener = listener;
    }

    /**
     * Positions 1 to 8 are passed unchanged; any other value, such as 0 or 9, shows the button at
     * position 1. Example: showPlatform(9) takes the default branch and calls
     * VNGButtonShow(activity, 1).
     */
    public void showPlatform(final int position) {
        IMLogger.d("IMSDKExtendVNGManager showPlatform begin with position : " + position);
        if (this.mContext != null) {
            ((Activity) this.mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if (mLoginManager != null) {
                        switch (position) {
                            case 1:
                                mLoginManager.VNGButtonShow((Activity) mContext, 1);
                                break;
                            case 2:
                                mLoginManager.VNGButtonShow((Activity) mContext, 2);
                                break;
                            case 3:
                                mLoginManager.VNGButtonShow((Activity) mContext, 3);
                                break;
                            case 4:
                                mLoginManager.VNGButtonShow((Activity) mContext, 4);
                                break;
                            case 5:
                                mLoginManager.VNGButtonShow((Activity) mContext, 5);
                                break;
                            case 6:
                                mLoginManager.VNGButtonShow((Activity) mContext, 6);
                                break;
                            case 7:
                                mLoginManager.VNGButtonShow((Activity) mContext, 7);
                                break;
                            case 8:
                                mLoginManager.VNGButtonShow((Activity) mContext, 8);
                                break;
                            default:
                                mLoginManager.VNGButtonShow((Activity) mContext, 1);
                                break;
                        }
                        // Returning here skips the null-manager report below.
                        return;
                    }
                    IMLogger.w("IMSDKExtendVNGManager showPlatform M6_LoginManager is null, please check init");
                    reportEvent("showPlatform", "check M6_LoginManager", "error", new Properties());
                }
            });
        } else {
            IMLogger.w("IMSDKExtendVNGManager context is null, please check init");
            reportEvent("showPlatform", "check context", "error", new Properties());
        }
        IMLogger.d("IMSDKExtendVNGManager showPlatform end");
    }
}
