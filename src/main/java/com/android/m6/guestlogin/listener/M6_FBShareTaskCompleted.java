/*
 * Callback for the success, cancel and error outcomes of a share, typed with the Facebook SDK's
 * Sharer.Result and FacebookException.
 */
package com.android.m6.guestlogin.listener;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Result of a Facebook link share.
 */
public interface M6_FBShareTaskCompleted {
	public void onSuccess(Sharer.Result result);

	public void onCancel();

	public void onError(FacebookException error);
}
