/*
 * Callback for the login outcome. All ids arrive as strings, and onError gives the message before
 * the code.
 */
package com.android.m6.guestlogin.listener;

/**
 * Zalo login result: user id, session id, OAuth code and social id, or a message and code.
 */
public interface IZaloLoginListener {
	public void onComplete(String userID, String sessionID, String oauthCode, String socialID);

	public void onError(String message, String code);
}
