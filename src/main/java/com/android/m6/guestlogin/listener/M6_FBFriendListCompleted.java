/*
 * Success-only callback: it receives the list as a raw JSONArray and declares no failure method.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONArray;

/**
 * Friend list read by the Facebook screen.
 */
public interface M6_FBFriendListCompleted {
	public void onSuccess(JSONArray data);
}
