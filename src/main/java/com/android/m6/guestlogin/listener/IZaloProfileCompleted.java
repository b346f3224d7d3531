/*
 * Callback for a profile read that returns raw JSON; the caller picks the fields out itself.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

/**
 * Zalo profile result: the profile JSON, or an error code and message.
 */
public interface IZaloProfileCompleted {
	public void onSuccess(JSONObject profile);

	public void onFailure(int errorCode, String errorMessage);
}
