// Stand-in for the SDK host's friend channel base: the calls the host hands to a friend plug-in.
package com.tencent.imsdk.sns.base;

import android.content.Context;

import com.tencent.imsdk.IMCallback;

public abstract class IMFriendBase {
    protected Context currentContext;

    public boolean initialize(Context context) {
        currentContext = context;
        return context != null;
    }

    public abstract void getFriends(int page, int count, IMCallback<IMFriendResult> callback);

    public abstract void invite(IMFriendContent content, IMCallback<IMFriendResult> callback);

    public abstract void sendText(IMFriendContent content, IMCallback<IMFriendResult> callback);

    public abstract void sendLink(IMFriendContent content, IMCallback<IMFriendResult> callback);

    public abstract void sendImage(IMFriendContent content, IMCallback<IMFriendResult> callback);
}
