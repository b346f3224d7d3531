// Stand-in for the SDK host's feedback channel base: the calls the host's Feedback hands to a
// channel; role values a channel does not keep itself are stored here.
package com.tencent.imsdk.feedback.base;

import android.content.Context;

import com.tencent.imsdk.feedback.api.IMFeedbackListener;

public abstract class FeedbackBase {
    protected String mCharacter;
    protected String mRoleId;
    protected String mServerName;
    protected String mZone;
    protected String mLanguage;

    public abstract void initialize(Context context);

    public abstract void setListener(IMFeedbackListener listener);

    /** tag: the level the help center opens at. */
    public abstract void showHelpCenter(String tag);

    public abstract void showHelpCenter(String tag, String extraJson);

    public abstract void showFAQ(String extraJson);

    public abstract void showCustomerService(String extraJson);

    public abstract void sendFeedBack(String data);

    public abstract void getLatestFeedback(IUnreadMessage.UnreadMessageListener listener);

    public abstract void setServerId(String serverId);

    public abstract String getServerId();

    public abstract void setLevel(String level);

    public abstract String getLevel();

    public abstract void setRoleName(String roleName);

    public abstract String getRoleName();

    public void setCharacter(String character) {
        mCharacter = character;
    }

    public String getCharacter() {
        return mCharacter;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setZone(String zone) {
        mZone = zone;
    }

    public String getZone() {
        return mZone;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }
}
