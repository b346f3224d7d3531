/*
 * Success has the same four-string shape as M6_MappingListener.onResult, but there is no cancel
 * path.
 */
package com.android.m6.guestlogin.listener;

/**
 * Account recovery result: user id, account name, email and session id, or an error code and message.
 */
public interface M6_RecoverListener {
	public void onResult(String userID, String accountName, String email, String sessionID);

	public void onError(String code, String message);
}
