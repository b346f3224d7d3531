/*
 * Callback for the three outcomes of a game request dialog, using the Facebook SDK's result and
 * exception types directly.
 */
package com.android.m6.guestlogin.listener;

import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

/**
 * Result of a Facebook game request (invite).
 */
public interface M6_FBInviteTaskCompleted {
	public void onSuccess(GameRequestDialog.Result result);

	public void onCancel();

	public void onError(FacebookException error);
}
