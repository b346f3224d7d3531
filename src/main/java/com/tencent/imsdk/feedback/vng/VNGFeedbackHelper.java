/*
 * Feedback provider that opens a CustomerSupport screen. initialize must run first: it stores the
 * context and creates the stat reporter, and show opens nothing without that context. Role name,
 * level, server ID, guild and content are kept in fields and passed together to
 * CustomerSupport.show. The help center (two-argument form), FAQ and customer service calls all
 * take that one path. After posting the screen, or when the context is missing, the registered
 * listener receives an IMHelpResult.
 */
package com.tencent.imsdk.feedback.vng;

import android.app.Activity;
import android.content.Context;

import com.android.m6.guestlogin.ui.CustomerSupport;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.feedback.api.IMFeedbackListener;
import com.tencent.imsdk.feedback.base.FeedbackBase;
import com.tencent.imsdk.feedback.base.IMHelpResult;
import com.tencent.imsdk.feedback.base.IUnreadMessage;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class VNGFeedbackHelper extends FeedbackBase {
    /**
     * Created only in initialize; while it is null, both reportEvent overloads drop every event.
     */
    protected IMInnerStat mInnerStat = null;

    private String mRoleName = null;
    private String mLevel;
    private String mServerId;
    /**
     * Guild and content are filled from extraJson in show and keep their earlier values when a
     * later call's JSON lacks those keys.
     */
    private String mGuild;
    private String mContent;

    /**
     * show casts this to Activity to reach runOnUiThread.
     */
    private Context mContext = null;
    private IMFeedbackListener mFeedbackListener = null;

    private String getChannel() {
        return "VNG";
    }

    private String getStatVersion() {
        return "1.12.7";
    }

    /**
     * Every event from this helper shares one ID: "feedback_" followed by the lowercased channel
     * string.
     */
    private String getStatID() {
        return "feedback_" + getChannel().toLowerCase();
    }

    /**
     * Before login the result is null, so events are reported with a null openId.
     */
    private String getStatOpenId() {
        return IMLogin.getLoginResult() != null ? IMLogin.getLoginResult().openId : null;
    }

    /**
     * Both overloads send through mInnerStat with this helper's stat ID and the current openId;
     * the second also forwards newGuid.
     */
    protected void reportEvent(String event, String action, String label, Properties properties) {
        if (mInnerStat != null) {
            mInnerStat.reportEvent(getStatID(), false,
                    event,
                    action,
                    label,
                    getStatOpenId(),
                    properties);
        }
    }

    protected void reportEvent(String event, String action, String label, Properties properties, boolean newGuid) {
        if (mInnerStat != null) {
            mInnerStat.reportEvent(getStatID(), false,
                    event,
                    action,
                    label,
                    getStatOpenId(),
                    properties,
                    newGuid);
        }
    }

    @Override
    public void initialize(Context context) {
        IMLogger.d("VNGFeedbackHelper initialize begin");
        this.mContext = context;

        // Only the first call creates the reporter and records the creation event; later calls
        // just replace the stored context.
        if (mInnerStat == null) {
            String version = getStatVersion();
            mInnerStat = new IMInnerStat(mContext, version);
            mInnerStat.reportEvent(getStatID(), true, "initialize", "create", "success", getStatOpenId(), IMInnerStat.convertProperties(mContext), false);
        }

        IMLogger.d("VNGFeedbackHelper initialize end");
    }

    @Override
    public void showHelpCenter(String tag) {
        // Logs only, and the listener is not called.
        IMLogger.d("VNGFeedbackHelper not support showHelpCenter(String), use showHelpCenter(String, String) instead");
    }

    @Override
    public void showHelpCenter(String tag, String extraJson) {
        IMLogger.d("VNGFeedbackHelper showHelpCenter() begin");
        // The tag is ignored; only extraJson affects the screen.
        show(extraJson);
    }

    @Override
    public void showFAQ(String extraJson) {
        IMLogger.d("VNGFeedbackHelper showFAQ() begin");
        show(extraJson);
    }

    @Override
    public void showCustomerService(String extraJson) {
        IMLogger.d("VNGFeedbackHelper showCustomerService() begin");
        show(extraJson);
    }

    @Override
    public void sendFeedBack(String data) {
        // Logs only; nothing is sent and no callback follows.
        IMLogger.d("VNGFeedbackHelper not support sendFeedback");
    }

    @Override
    public void getLatestFeedback(IUnreadMessage.UnreadMessageListener unreadMessageListener) {
        // Logs only, so the given listener is never called.
        IMLogger.d("VNGFeedbackHelper not support getLatestFeedback");
    }

    @Override
    public void setServerId(String serverId) {
        // The setters only store values; they take effect on the next show call.
        this.mServerId = serverId;
    }

    @Override
    public void setLevel(String level) {
        this.mLevel = level;
    }

    @Override
    public void setRoleName(String roleName) {
        this.mRoleName = roleName;
    }

    @Override
    public void setListener(IMFeedbackListener listener) {
        IMLogger.d("VNGFeedbackHelper setListener...");
        this.mFeedbackListener = listener;
    }

    @Override
    public String getLevel() {
        return mLevel;
    }

    @Override
    public String getRoleName() {
        return mRoleName;
    }

    @Override
    public String getServerId() {
        return mServerId;
    }

    /**
     * Reads optional guild and content from extraJson, opens the support screen with all stored
     * fields, then reports the outcome to the listener and, on failure, to stats.
     */
    private void show(String extraJson) {
        if (mContext != null) {
            IMLogger.d("VNGFeedbackHelper showHelpCenter with :  roleName : " + mRoleName + " level : " + mLevel + " serverId : " + mServerId);
            // Null or empty extraJson skips parsing, and the screen still opens with the stored
            // values.
            if (extraJson != null && extraJson.length() > 0) {
                IMLogger.d("VNGFeedbackHelper showHelpCenter extraJson is : " + extraJson);
                try {
                    JSONObject jsonObject = new JSONObject(extraJson);
                    if (jsonObject != null) {
                        if (jsonObject.has("guild")) {
                            // Each key is read in its own try, so a failure reading guild does not
                            // stop content from being read.
                            try {
                                mGuild = jsonObject.getString("guild");
                                IMLogger.d("VNGFeedbackHelper guild : " + mGuild);
                            } catch (JSONException e) {
                                reportEvent("show", "get guid catch JSONException", "error", new Properties());
                                IMLogger.w("VNGFeedbackHelper get guild catch JSONException : " + e.getMessage());
                            }
                        }

                        if (jsonObject.has("content")) {
                            try {
                                mContent = jsonObject.getString("content");
                                IMLogger.d("VNGFeedbackHelper content : " + mContent);
                            } catch (JSONException e) {
                                reportEvent("show", "get content catch JSONException", "error", new Properties());
                                IMLogger.w("VNGFeedbackHelper get content catch JSONException : " + e.getMessage());
                            }
                        }

                    }
                } catch (JSONException e) {
                    reportEvent("show", "catch JSONException", "error", new Properties());
                    IMLogger.w("VNGFeedbackHelper catch JSONException : " + e.getMessage());
                }
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomerSupport.show(mContext, mRoleName, mLevel, mGuild, mContent, mServerId);
                }
            });

            if (mFeedbackListener != null) {
                // Success: sub code 1 with its message, and state 1.
                IMHelpResult imHelpResult = new IMHelpResult(IMErrorDef.SUCCESS, IMErrorDef.getErrorString(IMErrorDef.SUCCESS), 1, IMErrorMsg.getMessageByCode(1));
                imHelpResult.state = 1;
                mFeedbackListener.onShowHelpCenter(imHelpResult);
            }
        } else {
            if (mFeedbackListener != null) {
                // No context: INVALIDARGUMENT with sub code 17 and its message, and state 0.
                IMHelpResult imHelpResult = new IMHelpResult(IMErrorDef.INVALIDARGUMENT, IMErrorDef.getErrorString(IMErrorDef.INVALIDARGUMENT), 17, IMErrorMsg.getMessageByCode(17));
                imHelpResult.state = 0;
                mFeedbackListener.onShowHelpCenter(imHelpResult);
            }

            // This error event is sent only if initialize has already created mInnerStat.
            reportEvent("show", "check context", "error", new Properties());
        }
    }
}
