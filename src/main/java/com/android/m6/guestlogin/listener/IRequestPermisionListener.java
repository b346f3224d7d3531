/*
 * Callback with a boolean outcome and a separate cancel path that passes no value.
 */
package com.android.m6.guestlogin.listener;

/**
 * Result of a runtime permission request.
 */
public interface IRequestPermisionListener {
	public void onCompleted(boolean result);

	public void onCancel();
}
