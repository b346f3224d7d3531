/*
 * Callback for a session request. map is an int flag while the other values are strings, and
 * errors give the code first.
 */
package com.android.m6.guestlogin.listener;

/**
 * Session request result: user id, account name, session id and mapping flag, or an error code and message.
 */
public interface M6_GuestLoginListener {
	public void onResult(String userID, String accountName, String sessionID, int map);

	public void onError(String code, String message);
}
