/*
 * A single static query on ConnectivityManager's active network. It returns a name rather than a
 * boolean, so callers test for null to learn that the device is offline.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class ConnectivityHelper {

	/**
	 * Returns the type name of the connected network (for example "WIFI" or "MOBILE"), or null when
	 * there is no connection.
	 */
	public static String CheckNetworkType(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated like having no connection.
		if (manager == null)
			return null;
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as none.
		if (info == null || !info.isConnected())
			return null;
		return info.getTypeName();
	}
}
