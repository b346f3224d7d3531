/*
 * Gives Unity static entry points to the inherited IMSDKExtendVNG operations and reports Facebook
 * login results back to a Unity game object. unityLoginFB installs a new listener that carries the
 * caller's tag and the name of its callback method, then starts the login. When the result
 * arrives, the listener sends it as "tag|json" to that method on unityGameObject.
 */
package com.tencent.imsdk.unity.vng;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.vng.api.IMSDKExtendVNG;
import com.tencent.imsdk.extend.vng.api.IMSDKExtendVNGListener;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;

public class VNGHelper extends IMSDKExtendVNG {
    /**
     * Put into imsdkRetCode when the login result cannot be encoded to JSON.
     */
    private static final int IMSDK_ERROR_PARAM = 11;

    /**
     * The Unity game object that receives every login message sent from this class.
     */
    private static volatile String unityGameObject = "Tencent.iMSDK.IMVNG";

    /**
     * Initialization is attempted whether or not an activity exists. The return value is true only
     * when UnityPlayer.currentActivity is non-null.
     */
    public static boolean initialize() {
        IMLogger.d("in unity initialize ...");
        initialize(UnityPlayer.currentActivity);
        return null != UnityPlayer.currentActivity;
    }

    protected static IMSDKExtendVNGListener newListener(final int tag, final String loginFbFunc) {
        return new IMSDKExtendVNGListener() {
            @Override
            public void onFBLogin(IMResult result) {
                IMLogger.d("in onFBLogin with : " + result.retCode);
                try {
                    IMLogger.d("send unity message : " + result.toUnityString());
                    // For example, tag 3 produces the message "3|" followed by the result's JSON,
                    // so Unity can match the reply to its request.
                    UnityPlayer.UnitySendMessage(unityGameObject, loginFbFunc, tag + "|" + result.toUnityString());
                } catch (JSONException e) {
                    // If encoding fails, a SYSTEM error with code 11 still goes to the same method
                    // under the same tag. If that also fails, the error is only logged.
                    IMResult tmpResult = new IMResult(IMErrorDef.SYSTEM, "encode to json string error");
                    tmpResult.imsdkRetCode = IMSDK_ERROR_PARAM;
                    tmpResult.imsdkRetMsg = IMErrorMsg.getMessageByCode(tmpResult.imsdkRetCode);
                    try {
                        UnityPlayer.UnitySendMessage(unityGameObject, loginFbFunc, tag + "|" + tmpResult.toUnityString());
                    } catch (JSONException e1) {
                        IMLogger.e("send unity message error : " + e1.getMessage());
                    }
                }
            }
        };
    }

    public static void unityHidePlatform() {
        IMLogger.d("in unityHidePlatform : ");
        hidePlatform();
    }

    public static void unityLoginFB(int tag, String loginFbFunc) {
        IMLogger.d("in unityLoginFB with tag : " + tag + " and function : " + loginFbFunc);
        // The listener has to be set before loginFB starts, so the result reaches this caller's
        // tag and method.
        setListener(VNGHelper.newListener(tag, loginFbFunc));
        loginFB();
    }

    public static void unityShowPlatform(int platformType) {
        IMLogger.d("in unityShowPlatform : " + platformType);
        showPlatform(platformType);
    }

}
