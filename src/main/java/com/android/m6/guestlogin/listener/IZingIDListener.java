/*
 * Success passes six strings in a fixed order, and swapping any two still compiles, so keep the
 * order. Failure uses an int code.
 */
package com.android.m6.guestlogin.listener;

/**
 * Zing ID login result: user id, date of birth, account name, session id, OAuth code and social id, or an error code and message.
 */
public interface IZingIDListener {
	public void onSuccess(String userID, String dob, String accountName, String sessionID, String oauthCode, String socialID);

	public void onFailure(int errorCode, String errorMessage);
}
