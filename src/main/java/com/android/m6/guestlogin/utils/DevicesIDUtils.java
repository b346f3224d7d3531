/*
 * Joins six Build fields, a slash and the Android id, then turns the bytes into a name-based UUID,
 * so the same input always gives the same output.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device id that needs no permission: a UUID derived from the build fields and the Android id,
 * so it is the same on every call on one device.
 */
public class DevicesIDUtils {

	public static String getUniquePsuedoID(Context ctx) {
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		// When reading the Android id fails, it stays null and is appended as the text "null", so
		// the id is formed from the build fields alone.
		String source = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
				+ Build.MODEL + Build.PRODUCT + "/" + androidId;
		// nameUUIDFromBytes builds a version-3 UUID from the MD5 of these bytes, which are taken
		// in the default charset.
		return UUID.nameUUIDFromBytes(source.getBytes()).toString();
	}
}
