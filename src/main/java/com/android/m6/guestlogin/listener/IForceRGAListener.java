/*
 * Single callback that carries no data, so the implementer decides how to prompt.
 */
package com.android.m6.guestlogin.listener;

/**
 * Told when a returning guest has reached the login limit and must protect the account.
 */
public interface IForceRGAListener {
	public void onForceProtectGuestAccount();
}
