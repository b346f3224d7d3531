/*
 * Three public methods share one private md5 helper. a joins an array first, while b and d hash
 * their argument directly and so return the same result for the same input.
 */
package com.android.m6.guestlogin.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures: the lowercase hex MD5 of the given text.
 */
public final class nH {

	private nH() {
	}

	/**
	 * Signs several values: they are joined in order with no separator, then hashed.
	 */
	public static String a(String[] values) {
		// With no separator only the joined text counts: {"ab","c"} and {"a","bc"} both hash
		// "abc". A null element adds the text "null".
		StringBuilder joined = new StringBuilder();
		for (String value : values) {
			joined.append(value);
		}
		return md5(joined.toString());
	}

	public static String b(String value) {
		return md5(value);
	}

	public static String d(String value) {
		return md5(value);
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Hashing the UTF-8 bytes makes non-ASCII text give the same result whatever the
			// device's default charset.
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// Masking gives 0 to 255 and each byte prints as two zero-padded hex digits, for
				// example 0x0A as "0a", so the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// The Java platform requires both MD5 and UTF-8, so these checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
