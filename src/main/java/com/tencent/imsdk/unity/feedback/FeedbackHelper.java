/*
 * Bridges a Unity game to the native feedback component through static methods that Unity calls by
 * name. initialize must run first: it stores the current Unity activity and creates the shared
 * Feedback instance, and every other method checks that instance for null before delegating.
 * Profile setters and getters pass straight through, and they do nothing or return an empty string
 * when the instance is missing. Results that arrive later go back through UnitySendMessage to one
 * fixed game object, as the caller's callback tag, a pipe and a JSON string, so Unity can match
 * each reply to its request.
 */
package com.tencent.imsdk.unity.feedback;

import android.content.Context;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMHandlerThread;
import com.tencent.imsdk.feedback.api.Feedback;
import com.tencent.imsdk.feedback.api.IMFeedbackListener;
import com.tencent.imsdk.feedback.base.IMFeedbackResult;
import com.tencent.imsdk.feedback.base.IMHelpResult;
import com.tencent.imsdk.feedback.base.IUnreadMessage;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;

public class FeedbackHelper {
    /**
     * Activity captured by initialize; it is the context the Feedback instance was initialized
     * with and may be null.
     */
    protected static Context currentContext;
    protected static String currentLanguage;
    /**
     * Single shared instance created by initialize; it is null until then, and that null state is
     * what every method's guard tests for.
     */
    protected static Feedback feedbackInstance;
    /**
     * Unity game object that receives every callback message sent from this class.
     */
    protected static String unityGameObject = "Tencent.iMSDK.IMFeedback";

    public static String getCharacter() {
        String ret = "";
        // An uninitialized call logs and returns the empty string instead of reaching the null
        // instance; the other getters below follow the same pattern.
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return ret;
        }

        ret = feedbackInstance.getCharacter();
        return ret;
    }

    public static String getLevel() {
        String ret = "";
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return ret;
        }

        ret = feedbackInstance.getLevel();
        return ret;
    }

    public static String getRoleId() {
        String ret = "";
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return ret;
        }

        ret = feedbackInstance.getRoleId();
        return ret;
    }

    public static String getRoleName() {
        String ret = "";
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return ret;
        }

        ret = feedbackInstance.getRoleName();
        return ret;
    }

    public static String getServerId() {
        String ret = "";
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return ret;
        }

        ret = feedbackInstance.getServerId();
        return ret;
    }

    public static String getServerName() {
        String ret = "";
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return ret;
        }

        ret = feedbackInstance.getServerName();
        return ret;
    }

    /**
     * Reports the unread feedback message count to Unity's OnGetNewMessageCount, tagged with
     * callbackTag, and returns before the count is known.
     */
    public static void getUnreadCount(final int callbackTag) {
        if (feedbackInstance == null) {
            // Without an instance, this method sends the error reply to Unity at once instead of
            // only logging, as the other methods do. The reply uses the NOPACKAGE code and its
            // text with a not-initialized suffix.
            String errorJsonStr = "{\"retCode\" : " + IMErrorDef.NOPACKAGE
                    + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOPACKAGE)
                    + ":not initialized !\"}";
            UnityPlayer.UnitySendMessage(unityGameObject, "OnGetNewMessageCount", callbackTag + "|"
                    + errorJsonStr);
            return;
        }

        // The query is posted to the SDK handler thread, so it runs there rather than on the Unity
        // caller's thread, and the result arrives later through the listener.
        IMHandlerThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                feedbackInstance.getLatestFeedback(new IUnreadMessage.UnreadMessageListener() {
                    @Override
                    public void getUnreadMessageCount(IMFeedbackResult imfeedbackResult) {
                        try {
                            // The message text is replaced by the standard text for the returned
                            // code, so Unity sees messages from a single source.
                            imfeedbackResult.retMsg = IMErrorDef
                                    .getErrorString(imfeedbackResult.retCode);
                            // A negative count is reported as zero; for example, -1 becomes 0
                            // before serialization.
                            if (imfeedbackResult.count < 0) {
                                imfeedbackResult.count = 0;
                            }
                            String resultJsonStr = imfeedbackResult.toUnityString();
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnGetNewMessageCount",
                                    callbackTag + "|" + resultJsonStr);
                        } catch (JSONException e) {
                            // If encoding the result fails, a hand-built SYSTEM error JSON goes to
                            // the same Unity method with the same tag, so the caller still gets a
                            // reply.
                            String errorJsonStr = "{\"retCode\" : " + IMErrorDef.SYSTEM
                                    + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM)
                                    + ":encode to json string error\"}";
                            UnityPlayer.UnitySendMessage(unityGameObject, "OnGetNewMessageCount",
                                    callbackTag + "|" + errorJsonStr);
                        }
                    }
                });
            }
        });
    }

    public static String getZone() {
        String ret = "";
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return ret;
        }

        ret = feedbackInstance.getZone();
        return ret;
    }

    /**
     * Must run before any other method; calling it again replaces the shared instance and context.
     */
    public static boolean initialize() {
        currentContext = UnityPlayer.currentActivity;
        // The instance is created and initialized even when no activity is current, so a false
        // return still lets later calls pass their null checks.
        feedbackInstance = new Feedback();
        feedbackInstance.initialize(currentContext);

        // Returns true only when a Unity activity was available to initialize with.
        return currentContext != null;
    }

    /**
     * Builds a listener that reports whichever of the three show results arrives to the Unity
     * method functionName, prefixed with callbackTag and a pipe; for example, tag 5 sends
     * "5|{...}".
     */
    protected static IMFeedbackListener newListener(final int callbackTag,
                                                    final String functionName) {

        return new IMFeedbackListener() {
            @Override
            public void onShowCustomerService(IMHelpResult imHelpResult) {
                IMLogger.d("in onShowCustomerService : " + imHelpResult.retCode);
                try {
                    String resultJsonStr = imHelpResult.toUnityString();
                    IMLogger.d("send unity message : " + resultJsonStr);
                    UnityPlayer.UnitySendMessage(unityGameObject, functionName, callbackTag + "|"
                            + resultJsonStr);
                } catch (JSONException e) {
                    // The error reply keeps the tag prefix, so Unity can still route it to the
                    // request that is waiting.
                    String errorJsonStr = "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\": \""
                            + IMErrorDef.getErrorString(IMErrorDef.SYSTEM)
                            + ":encode to json string error\"}";
                    UnityPlayer.UnitySendMessage(unityGameObject, functionName, callbackTag + "|"
                            + errorJsonStr);
                }
            }

            @Override
            public void onShowFAQ(IMHelpResult imHelpResult) {
                IMLogger.d("in onShowFAQ : " + imHelpResult.retCode);
                try {
                    String resultJsonStr = imHelpResult.toUnityString();
                    IMLogger.d("send unity message : " + resultJsonStr);
                    UnityPlayer.UnitySendMessage(unityGameObject, functionName, callbackTag + "|"
                            + resultJsonStr);
                } catch (JSONException e) {
                    String errorJsonStr = "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\": \""
                            + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}";
                    UnityPlayer.UnitySendMessage(unityGameObject, functionName, callbackTag + "|"
                            + errorJsonStr);
                }
            }

            @Override
            public void onShowHelpCenter(IMHelpResult imHelpResult) {
                IMLogger.d("in onShowHelpCenter : " + imHelpResult.retCode);
                try {
                    String resultJsonStr = imHelpResult.toUnityString();
                    IMLogger.d("send unity message : " + resultJsonStr);
                    UnityPlayer.UnitySendMessage(unityGameObject, functionName, callbackTag + "|"
                            + resultJsonStr);
                } catch (JSONException e) {
                    String errorJsonStr = "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\": \""
                            + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}";
                    UnityPlayer.UnitySendMessage(unityGameObject, functionName, callbackTag + "|"
                            + errorJsonStr);
                }
            }
        };
    }

    public static void setChannel(String channel) {
        // Uses the same guard as the other setters, though its log text names the helper rather
        // than the instance.
        if (feedbackInstance == null) {
            IMLogger.e("feedback helper not initialized, call initialize first !");
            return;
        }

        feedbackInstance.setChannel(channel);
    }

    public static void setCharacter(String character) {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        feedbackInstance.setCharacter(character);
    }

    public static void setLanguage(String language) {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        feedbackInstance.setLanguage(language);
    }

    public static void setLevel(String level) {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        feedbackInstance.setLevel(level);
    }

    public static void setRoleId(String roleId) {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        feedbackInstance.setRoleId(roleId);
    }

    public static void setRoleName(String roleName) {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        feedbackInstance.setRoleName(roleName);
    }

    public static void setServerId(String serverId) {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        feedbackInstance.setServerId(serverId);
    }

    public static void setServerName(String serverName) {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        feedbackInstance.setServerName(serverName);
    }

    public static void setZone(String zone) {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        feedbackInstance.setZone(zone);
    }

    /**
     * Calls the help center with only the level and sets no listener. Unlike the other entry
     * points, it also logs any exception instead of letting it reach the Unity caller.
     */
    public static void show(String level) {
        try {
            if (feedbackInstance == null) {
                IMLogger.e("feedback instance is null, call initialize first !");
                return;
            }

            feedbackInstance.showHelpCenter(level);
        } catch (Exception e) {
            IMLogger.e("show help center error : " + e.getMessage());
        }
    }

    public static void showCustomerService(final int callbackTag, final String functionName, String jsonString) {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        // The listener is set just before the show call, so the result of this call is sent with
        // this callbackTag and functionName.
        IMFeedbackListener listener = newListener(callbackTag, functionName);
        feedbackInstance.setListener(listener);

        feedbackInstance.showCustomerService(jsonString);
    }

    public static void showFAQ(final int callbackTag, final String functionName, String jsonString) {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        IMLogger.d("in unity showFAQ");
        // As in showCustomerService, the listener carrying this call's tag is installed before the
        // FAQ is shown.
        IMFeedbackListener listener = newListener(callbackTag, functionName);
        feedbackInstance.setListener(listener);

        feedbackInstance.showFAQ(jsonString);
    }

    /**
     * Sets no listener of its own, unlike the tagged overload below.
     */
    public static void showHelpCenter() {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        feedbackInstance.showHelpCenter();
    }

    /**
     * Tagged variant: installs a listener for callbackTag and functionName, then passes both the
     * JSON string and the level to the help center.
     */
    public static void showHelpCenter(final int callbackTag, final String functionName, String jsonString,
                                      String level) {
        if (feedbackInstance == null) {
            IMLogger.e("feedback instance is null, call initialize first !");
            return;
        }

        IMLogger.d("in unity showHelpCenter");
        IMFeedbackListener listener = newListener(callbackTag, functionName);
        feedbackInstance.setListener(listener);

        feedbackInstance.showHelpCenter(jsonString, level);
    }
}
