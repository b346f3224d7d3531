/*
 * Callback with two outcomes; check data for null before reading it on success.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONArray;

/**
 * Facebook friend list, which may be null, or failure.
 */
public interface M6_FBTaskCompleted {
	public void onComplete(JSONArray data);

	public void onFailure();
}
