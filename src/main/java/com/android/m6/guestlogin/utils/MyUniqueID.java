/*
 * Reads the session key and makes and stores a UUID only when it is absent. The class lock keeps
 * two first calls from storing different ids.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Installation id: a random UUID made on first use and kept in the session store, so it stays the
 * same until the app data is cleared.
 */
public class MyUniqueID {
	private static final String IID = "mto_iid";

	public synchronized static String getIID(Context ctx) {
		String iid = ShareReference.getSes(ctx, IID);
		if (iid == null) {
			iid = UUID.randomUUID().toString();
			ShareReference.storeSes(ctx, iid, IID);
		}
		return iid;
	}
}
