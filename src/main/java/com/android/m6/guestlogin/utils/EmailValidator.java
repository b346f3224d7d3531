/*
 * All instances share one precompiled pattern; validate rejects null first, then needs the whole
 * text to match.
 */
package com.android.m6.guestlogin.utils;

import java.util.regex.Pattern;

/**
 * Checks that text has the form name@domain.tld.
 */
public class EmailValidator {
	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");

	public boolean validate(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}
}
