/*
 * Success-only callback; the user id arrives here as a long, not as a string.
 */
package com.android.m6.guestlogin.listener;

/**
 * Zalo login: numeric user id and access token.
 */
public interface M6_ZaloLoginCompleted {
	public void onComplete(long userId, String accessToken);
}
