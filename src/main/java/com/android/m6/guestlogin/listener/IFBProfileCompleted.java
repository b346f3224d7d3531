/*
 * Callback for an asynchronous profile read that passes the Facebook SDK's own Profile type on
 * success.
 */
package com.android.m6.guestlogin.listener;

import com.facebook.Profile;

/**
 * Facebook profile result: the current profile, or an error code and message.
 */
public interface IFBProfileCompleted {
	public void onSuccess(Profile profile);

	public void onFailure(int errorCode, String errorMessage);
}
