/*
 * getAdvertisingIdInfo reads the session store through ShareReference and makes and saves a UUID
 * only when nothing is stored. It wraps the result in an immutable AdInfo. The class lock keeps
 * two first callers from saving different ids.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Advertising id without Play services: a random UUID made on first use and kept in the session
 * store. Ad tracking is never reported as limited.
 */
public class AdvertisingIdClient {
	private static final String AD_ID = "mto_advertising_id";

	public static final class AdInfo {
		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	/**
	 * Callers must handle the declared Exception, even though the body calls nothing that throws a
	 * checked one.
	 */
	public synchronized static AdInfo getAdvertisingIdInfo(Context ctx) throws Exception {
		String id = ShareReference.getSes(ctx, AD_ID);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// The result of storeSes is not checked; if this write fails, the next call finds
			// nothing and makes another UUID.
			ShareReference.storeSes(ctx, id, AD_ID);
		}
		return new AdInfo(id, false);
	}
}
