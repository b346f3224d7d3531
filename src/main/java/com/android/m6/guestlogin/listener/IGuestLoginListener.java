/*
 * Callback for the guest login outcome. Every value arrives as a string, including the registered
 * flag, so compare isNew as text.
 */
package com.android.m6.guestlogin.listener;

/**
 * Guest login result: user id, session id, account name and the "true"/"false" registered flag, or a message and code.
 */
public interface IGuestLoginListener {
	public void onComplete(String userID, String sessionID, String accountName, String isNew);

	public void onError(String message, String code);
}
