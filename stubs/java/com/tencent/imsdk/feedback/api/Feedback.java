// Stand-in for the SDK host's feedback API: hands each call on to the channel's FeedbackBase,
// loaded by class name (com.tencent.imsdk.feedback.<channel lower>.<channel>FeedbackHelper) when
// the channel is set. Without a channel, getters give "", unread counts answer NOPACKAGE and the
// rest only logs.
package com.tencent.imsdk.feedback.api;

import android.content.Context;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.feedback.base.FeedbackBase;
import com.tencent.imsdk.feedback.base.IMFeedbackResult;
import com.tencent.imsdk.feedback.base.IUnreadMessage;
import com.tencent.imsdk.tool.etc.IMLogger;

public class Feedback {
    private Context mContext;
    private FeedbackBase mChannel;
    private IMFeedbackListener mListener;

    public void initialize(Context context) {
        mContext = context;
        if (mChannel != null) {
            mChannel.initialize(context);
        }
    }

    /** Loads the channel, initializes it with the stored context and gives it the listener. */
    public boolean setChannel(String channel) {
        if (channel == null || channel.length() == 0) {
            IMLogger.e("Feedback setChannel needs a channel name");
            return false;
        }
        String className = "com.tencent.imsdk.feedback." + channel.toLowerCase() + "." + channel + "FeedbackHelper";
        try {
            mChannel = (FeedbackBase) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            IMLogger.e("Feedback cannot load " + className + " : " + e);
            mChannel = null;
            return false;
        }
        mChannel.initialize(mContext);
        if (mListener != null) {
            mChannel.setListener(mListener);
        }
        return true;
    }

    private boolean hasChannel() {
        if (mChannel == null) {
            IMLogger.e("Feedback channel not set, call setChannel first !");
            return false;
        }
        return true;
    }

    public void setListener(IMFeedbackListener listener) {
        mListener = listener;
        if (mChannel != null) {
            mChannel.setListener(listener);
        }
    }

    public void showHelpCenter() {
        if (hasChannel()) {
            mChannel.showHelpCenter("", "");
        }
    }

    public void showHelpCenter(String level) {
        if (hasChannel()) {
            mChannel.showHelpCenter(level);
        }
    }

    public void showHelpCenter(String extraJson, String level) {
        if (hasChannel()) {
            mChannel.showHelpCenter(level, extraJson);
        }
    }

    public void showFAQ(String extraJson) {
        if (hasChannel()) {
            mChannel.showFAQ(extraJson);
        }
    }

    public void showCustomerService(String extraJson) {
        if (hasChannel()) {
            mChannel.showCustomerService(extraJson);
        }
    }

    public void getLatestFeedback(IUnreadMessage.UnreadMessageListener listener) {
        if (hasChannel()) {
            mChannel.getLatestFeedback(listener);
        } else {
            listener.getUnreadMessageCount(new IMFeedbackResult(IMErrorDef.NOPACKAGE));
        }
    }

    public String getCharacter() {
        return hasChannel() ? mChannel.getCharacter() : "";
    }

    public String getLevel() {
        return hasChannel() ? mChannel.getLevel() : "";
    }

    public String getRoleId() {
        return hasChannel() ? mChannel.getRoleId() : "";
    }

    public String getRoleName() {
        return hasChannel() ? mChannel.getRoleName() : "";
    }

    public String getServerId() {
        return hasChannel() ? mChannel.getServerId() : "";
    }

    public String getServerName() {
        return hasChannel() ? mChannel.getServerName() : "";
    }

    public String getZone() {
        return hasChannel() ? mChannel.getZone() : "";
    }

    public void setCharacter(String character) {
        if (hasChannel()) {
            mChannel.setCharacter(character);
        }
    }

    public void setLanguage(String language) {
        if (hasChannel()) {
            mChannel.setLanguage(language);
        }
    }

    public void setLevel(String level) {
        if (hasChannel()) {
            mChannel.setLevel(level);
        }
    }

    public void setRoleId(String roleId) {
        if (hasChannel()) {
            mChannel.setRoleId(roleId);
        }
    }

    public void setRoleName(String roleName) {
        if (hasChannel()) {
            mChannel.setRoleName(roleName);
        }
    }

    public void setServerId(String serverId) {
        if (hasChannel()) {
            mChannel.setServerId(serverId);
        }
    }

    public void setServerName(String serverName) {
        if (hasChannel()) {
            mChannel.setServerName(serverName);
        }
    }

    public void setZone(String zone) {
        if (hasChannel()) {
            mChannel.setZone(zone);
        }
    }
}
