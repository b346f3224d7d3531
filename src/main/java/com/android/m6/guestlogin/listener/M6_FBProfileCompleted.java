/*
 * Success-only callback: it receives the profile as a raw JSONObject and declares no failure
 * method.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

/**
 * Profile read by the Facebook screen.
 */
public interface M6_FBProfileCompleted {
	public void onSuccess(JSONObject data);
}
