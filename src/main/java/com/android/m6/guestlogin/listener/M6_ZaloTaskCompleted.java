/*
 * Callback receiving a numeric user id and access token, or a cancel notice.
 */
package com.android.m6.guestlogin.listener;

public interface M6_ZaloTaskCompleted {
    public void onComplete(long userId, String accessToken);
    public void onCancel();
}
