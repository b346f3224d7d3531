package com.android.m6.guestlogin.listener;

import org.apache.http.Header;

/**
 * Callback for M6_HTTPModel requests: status, headers and raw body, plus the Throwable on failure.
 */
public abstract class M6_HTTPListener {
	public abstract void onSuccess(int arg0, Header[] arg1, byte[] arg2);

	public abstract void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3);
}
