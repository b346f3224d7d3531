/*
 * Contract for looking up unread messages for a context and delivering an IMFeedbackResult to a
 * callback.
 */
package com.tencent.imsdk.feedback.base;

import android.content.Context;

public interface IUnreadMessage {

    public void getUnreadMessage(Context context, UnreadMessageListener listener);

    public interface UnreadMessageListener {
        public void getUnreadMessageCount(IMFeedbackResult result);
    }

}
