/*
 * Callback receiving a JSONObject result, or an error code and message.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

public interface M6_SocialZaloTaskCompleted {
    public void onComplete(JSONObject data);
    public void onFailure(String errorCode, String message);
}
