/*
 * The receiver writes and getReferrer reads, and a private SharedPreferences store is the only
 * link between them. Each broadcast that carries the extra overwrites the earlier value, so only
 * the latest referrer is kept.
 */
package com.android.m6.guestlogin.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Receives the install-referrer broadcast and keeps its "referrer" extra, which the logs send.
 */
public class M6_Receiver extends BroadcastReceiver {
	private static final String STORE = "mto_install_referrer";
	private static final String REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra(REFERRER);
		// A broadcast without the extra leaves any earlier value untouched.
		if (referrer == null)
			return;
		SharedPreferences.Editor editor = context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit();
		editor.putString(REFERRER, referrer);
		// commit writes synchronously, so the value is on disk before onReceive returns.
		editor.commit();
	}

	/**
	 * Returns null until a referrer has been received.
	 */
	public static String getReferrer(Context context) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(REFERRER, null);
	}
}
