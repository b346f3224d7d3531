/*
 * Callback with three outcomes. Unlike the error path, a cancel still passes the user id and the
 * session id.
 */
package com.android.m6.guestlogin.listener;

/**
 * Account protection (mapping) result: four strings from the server, an error code and message, or a cancel.
 */
public interface M6_MappingListener {
	public void onResult(String userID, String accountName, String email, String sessionID);

	public void onError(String code, String message);

	public void onCancel(String userID, String sessionID);
}
