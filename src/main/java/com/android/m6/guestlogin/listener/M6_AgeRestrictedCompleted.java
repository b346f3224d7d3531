/*
 * Callback with two outcomes; the passing one carries no data at all.
 */
package com.android.m6.guestlogin.listener;

/**
 * Age check result: valid, or not valid with the server's message.
 */
public interface M6_AgeRestrictedCompleted {
	public void isValid();

	public void isNotValid(String errorMessage);
}
