/*
 * Callback for a reset request. Success carries nothing, and errors give the code before the
 * message.
 */
package com.android.m6.guestlogin.listener;

/**
 * Password reset request: sent, or an error code and message.
 */
public interface M6_ForgetPasswordListner {
	public void onSuccess();

	public void onError(String code, String message);
}
