/*
 * Static entry point that forwards each call to the IMSDKExtendVNGManager singleton inside
 * try/catch, logging any Exception as a warning instead of letting it reach the caller. initialize
 * should run first, since the manager's other methods depend on the context it stores. loginFB
 * pairs each call with the listener registered through setListener at that moment, using a shared
 * tag counter and a synchronized map, so a later setListener does not redirect a result already in
 * flight. Whichever path finishes the call first (success, error, cancel or a thrown exception)
 * removes the tag and builds the IMResult passed to onFBLogin.
 */
package com.tencent.imsdk.extend.vng.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.vng.base.IMSDKExtendVNGManager;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IMSDKExtendVNG {
    /**
     * Maps each loginFB call's tag to the listener that was current when the call started, until
     * that call's result takes it out.
     */
    protected static Map<Integer, IMSDKExtendVNGListener> listeners = Collections.synchronizedMap(new HashMap<>());
    /**
     * Listener most recently passed to setListener; loginFB reads it once at call start, so
     * replacing it affects only later calls. It may be null, and the map accepts a null value, in
     * which case that call's result is dropped.
     */
    protected static IMSDKExtendVNGListener currentListener;
    /**
     * Guards the increment and the read of listenerTag together so concurrent loginFB calls never
     * share a tag.
     */
    protected static final Object lock = new Object();
    /**
     * Last tag handed out; it starts at 0, so the first loginFB call uses tag 1 and the second
     * uses tag 2.
     */
    protected static int listenerTag = 0;

    public static void hidePlatform() {
        try {
            IMSDKExtendVNGManager.getInstance().hidePlatform();
        } catch (Exception e) {
            IMLogger.w(e.getMessage());
        }
    }

    public static void initialize(Context context) {
        try {
            IMSDKExtendVNGManager.getInstance().initialize(context);
        } catch (Exception e) {
            IMLogger.w(e.getMessage());
        }
    }

    public static void loginFB() {
        int thisTag;
        synchronized (lock) {
            IMSDKExtendVNG.listenerTag++;
            thisTag = IMSDKExtendVNG.listenerTag;
            IMSDKExtendVNG.listeners.put(thisTag, IMSDKExtendVNG.currentListener);
        }

        try {
            IMSDKExtendVNGManager.getInstance().loginFB(new IMCallback<IMResult>() {
                public void onSuccess(IMResult result) {
                    // remove rather than get: the entry is cleared on delivery, and a second
                    // callback for the same tag would find null and deliver nothing.
                    IMSDKExtendVNGListener listener = IMSDKExtendVNG.listeners.remove(thisTag);
                    if (listener != null) {
                        listener.onFBLogin(result);
                    }
                }

                public void onError(IMException ex) {
                    IMSDKExtendVNGListener listener = IMSDKExtendVNG.listeners.remove(thisTag);
                    if (listener != null) {
                        // Codes are copied from the exception, but imsdkRetMsg is looked up from
                        // imsdkRetCode rather than taken from the exception.
                        IMResult ret = new IMResult(ex.errorCode);
                        ret.imsdkRetCode = ex.imsdkRetCode;
                        ret.imsdkRetMsg = IMErrorMsg.getMessageByCode(ret.imsdkRetCode);
                        ret.thirdRetCode = ex.thirdRetCode;
                        ret.thirdRetMsg = ex.thirdRetMsg;
                        listener.onFBLogin(ret);
                    }
                }

                public void onCancel() {
                    IMSDKExtendVNGListener listener = IMSDKExtendVNG.listeners.remove(thisTag);
                    if (listener != null) {
                        // Cancel is reported as IMErrorDef.CANCEL with imsdkRetCode 2,
                        // thirdRetCode -1 and an empty third-party message.
                        IMResult ret = new IMResult(IMErrorDef.CANCEL);
                        ret.imsdkRetCode = 2;
                        ret.imsdkRetMsg = IMErrorMsg.getMessageByCode(ret.imsdkRetCode);
                        ret.thirdRetCode = -1;
                        ret.thirdRetMsg = "";
                        listener.onFBLogin(ret);
                    }
                }
            });
        } catch (Exception e) {
            IMLogger.w(e.getMessage());
            // Reached if getInstance or the manager throws. If a callback had already run, its
            // remove left nothing here, so the listener is not called twice; otherwise a SYSTEM
            // result with imsdkRetCode 3 is delivered.
            IMSDKExtendVNGListener listener = IMSDKExtendVNG.listeners.remove(thisTag);
            if (listener != null) {
                IMResult ret = new IMResult(IMErrorDef.SYSTEM);
                ret.imsdkRetCode = 3;
                ret.imsdkRetMsg = IMErrorMsg.getMessageByCode(ret.imsdkRetCode);
                ret.thirdRetCode = -1;
                ret.thirdRetMsg = "";
                listener.onFBLogin(ret);
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            IMSDKExtendVNGManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            IMLogger.w(e.getMessage());
        }
    }

    public static void onCreate() {
        try {
            IMSDKExtendVNGManager.getInstance().onCreate();
        } catch (Exception e) {
            IMLogger.w(e.getMessage());
        }
    }

    public static void onRequestPermissions(String[] permissions, int requestCode) {
        try {
            IMSDKExtendVNGManager.getInstance().onRequestPermissions(permissions, requestCode);
        } catch (Exception e) {
            IMLogger.w(e.getMessage());
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            IMSDKExtendVNGManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception ex) {
            IMLogger.w(ex.getMessage());
        }
    }

    public static void onResume() {
        try {
            IMSDKExtendVNGManager.getInstance().onResume();
        } catch (Exception e) {
            IMLogger.w(e.getMessage());
        }
    }

    /**
     * Does not go through the manager; only loginFB in this class reads the stored value.
     */
    public static void setListener(IMSDKExtendVNGListener listener) {
        IMSDKExtendVNG.currentListener = listener;
    }

    /**
     * The manager shows positions outside 1 to 8 at position 1.
     */
    public static void showPlatform(int position) {
        try {
            IMSDKExtendVNGManager.getInstance().showPlatform(position);
        } catch (Exception e) {
            IMLogger.w(e.getMessage());
        }
    }
}
