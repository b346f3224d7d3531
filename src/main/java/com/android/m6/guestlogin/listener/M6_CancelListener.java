/*
 * Two callbacks that pass no data; onMapping is a separate path from closing.
 */
package com.android.m6.guestlogin.listener;

/**
 * Closing of the bootstrap notice (onCancel) or a request to map the account (onMapping).
 */
public interface M6_CancelListener {
	public void onCancel();

	public void onMapping();
}
