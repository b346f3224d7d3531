/*
 * Callback with two outcomes; failure carries no reason, so callers cannot tell one error from
 * another.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

/**
 * Result of a request that yields one JSON object.
 */
public interface M6_TaskCompleted {
	public void onSuccess(JSONObject data);

	public void onFailure();
}
