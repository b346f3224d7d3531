/*
 * Mostly passes calls straight to ShareReference, plus helpers over two stores of its own.
 * storeLastestSocial writes four fields and mirrors userId into the settings store, and
 * clearcacheSocial undoes both, so change the two together. A missing key shows up as null
 * everywhere, which is what the check* methods test for.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;

/**
 * Key-value storage used across the SDK. get/set/remove/checkKeyExist work on the settings store
 * and storeSes/getSes on the session store that ShareReference also uses. The latest login
 * (accType, token, userId, channel) has a store of its own, the same one Utilities.storeLastestSocial
 * writes, and the event button's seen timestamps another; its userId is also kept in the settings
 * store, where the login screens look for a known user.
 */
public class FileUtils {
	/**
	 * Renaming this would separate the data written here from what Utilities.storeLastestSocial
	 * writes.
	 */
	private static final String LATEST_SOCIAL_STORE = "socialLogin";
	private static final String EVENT_BUTTON_STORE = "mto_event_button";

	/**
	 * The argument order is data first, then key, as in ShareReference.
	 */
	public static boolean set(Context ctx, String data, String key) {
		return ShareReference.set(ctx, data, key);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String get(Context ctx, String key) {
		return ShareReference.get(ctx, key);
	}

	public static boolean checkKeyExist(Context ctx, String key) {
		return ShareReference.get(ctx, key) != null;
	}

	public static void remove(Context ctx, String key) {
		ShareReference.remove(ctx, key);
	}

	public static boolean storeSes(Context ctx, String data, String key) {
		return ShareReference.storeSes(ctx, data, key);
	}

	public static String getSes(Context ctx, String key) {
		return ShareReference.getSes(ctx, key);
	}

	/**
	 * Remembers the latest login for the support pages and the social features.
	 */
	public static boolean storeLastestSocial(Context ctx, String accType, String token,
			String userId, String channel) {
		// Each put commits on its own, so a failure part way leaves the earlier fields written. &=
		// does not short-circuit: after true & false the later writes still run, and the result is
		// false.
		boolean written = ShareReference.put(ctx, LATEST_SOCIAL_STORE, "accType", accType);
		written &= ShareReference.put(ctx, LATEST_SOCIAL_STORE, "token", token);
		written &= ShareReference.put(ctx, LATEST_SOCIAL_STORE, "userId", userId);
		written &= ShareReference.put(ctx, LATEST_SOCIAL_STORE, "channel", channel);
		// This settings copy lets code that reads get(ctx, "userId") find the user without knowing
		// about this store.
		written &= ShareReference.set(ctx, userId, "userId");
		return written;
	}

	/**
	 * Reads one field (accType, token, userId or channel) of the latest login; null when absent.
	 */
	public static String getLastestSupport(Context ctx, String key) {
		// Reads the latest-login store, not settings; its userId and the settings copy differ only
		// if one of them was changed on its own.
		return ShareReference.read(ctx, LATEST_SOCIAL_STORE, key);
	}

	public static boolean checkKeyExistLogin(Context ctx, String key) {
		return getLastestSupport(ctx, key) != null;
	}

	/**
	 * Forgets the latest login.
	 */
	public static void clearcacheSocial(Context ctx) {
		// Clears every key in the store, then the settings copy of userId, which undoes everything
		// storeLastestSocial wrote.
		ctx.getSharedPreferences(LATEST_SOCIAL_STORE, Context.MODE_PRIVATE).edit().clear().commit();
		ShareReference.remove(ctx, "userId");
	}

	/**
	 * Takes (timestamp, key) but stores key to timestamp; a null timestamp removes the key.
	 */
	public static boolean setEventButtonInfo(Context ctx, String timestamp, String key) {
		return ShareReference.put(ctx, EVENT_BUTTON_STORE, key, timestamp);
	}

	public static String getEventButtonInfo(Context ctx, String key) {
		return ShareReference.read(ctx, EVENT_BUTTON_STORE, key);
	}
}
