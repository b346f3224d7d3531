/*
 * Callback for one HTTP request: status, headers and body on success, plus the Throwable on
 * failure.
 */
package com.android.m6.guestlogin.listener;

import org.apache.http.Header;

public abstract class M6_HTTPListener {
	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
