/*
 * Two callbacks that pass no data, one for each popup button.
 */
package com.android.m6.guestlogin.listener;

/**
 * Buttons of the permission popup.
 */
public interface M6_PermissionPopupListener {
	public void onRetry();

	public void onCancel();
}
