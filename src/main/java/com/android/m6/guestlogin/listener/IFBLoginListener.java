/*
 * Callback receiving either a user id and access token, or an error.
 */
package com.android.m6.guestlogin.listener;

public interface IFBLoginListener {
	public void onSuccess(String userId, String accessToken);

	public void onError(String errorCode, String errorDescription);
}
