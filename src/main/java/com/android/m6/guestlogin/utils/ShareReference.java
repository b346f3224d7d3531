/*
 * The public methods are thin wrappers over the package-private put and read, which take a store
 * name and catch every exception, turning failures into false or null. set, remove and storeSes
 * all go through put, so a null value deletes the key instead of storing it. The guest account is
 * kept apart, as a single UTF-8 file that is written and read whole.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Private storage of the login SDK, one store per purpose: settings (get/set/remove), session
 * values (storeSes/getSes) and the saved guest account, which is a private file
 * (writeFile/readFile/checkExist). FileUtils works on the same settings and session stores.
 */
public class ShareReference {
	/**
	 * SharedPreferences file names; renaming either one makes the values saved under the old name
	 * unreachable.
	 */
	static final String SETTINGS_STORE = "mto_settings";
	static final String SESSION_STORE = "mto_session";
	/**
	 * openFileOutput and openFileInput use the same getFilesDir() directory that checkExist looks
	 * in, so all three refer to one file.
	 */
	private static final String GUEST_FILE = "mto_guest_account";

	/**
	 * Stores data under key in the settings store; a null data removes the key. Returns false only
	 * when writing throws.
	 */
	public static boolean set(Context ctx, String data, String key) {
		return put(ctx, SETTINGS_STORE, key, data);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String get(Context ctx, String key) {
		return read(ctx, SETTINGS_STORE, key);
	}

	public static void remove(Context ctx, String key) {
		// Same path as set with null data; removing a key that is not there just commits nothing
		// new.
		put(ctx, SETTINGS_STORE, key, null);
	}

	public static boolean storeSes(Context ctx, String data, String key) {
		return put(ctx, SESSION_STORE, key, data);
	}

	public static String getSes(Context ctx, String key) {
		return read(ctx, SESSION_STORE, key);
	}

	/**
	 * True when a guest account has been written.
	 */
	public static boolean checkExist(Context ctx) {
		// Checks presence only, so an empty file written earlier still counts.
		return new File(ctx.getFilesDir(), GUEST_FILE).exists();
	}

	/**
	 * Replaces the saved guest account text. Returns false when the write fails.
	 */
	public static boolean writeFile(Context ctx, String data) {
		try {
			// MODE_PRIVATE truncates the file, so each write replaces the whole text.
			OutputStreamWriter writer = new OutputStreamWriter(
					ctx.openFileOutput(GUEST_FILE, Context.MODE_PRIVATE), "UTF-8");
			writer.write(data);
			// close flushes the buffered characters, so true is returned only after they have been
			// handed to the file.
			writer.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the saved guest account text, or null when there is none or it cannot be read.
	 */
	public static String readFile(Context ctx) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ctx.openFileInput(GUEST_FILE), "UTF-8"));
			StringBuilder text = new StringBuilder();
			// Reads in chunks of up to 256 characters until -1, so the length has no limit; 600
			// characters need at least three reads.
			char[] buffer = new char[256];
			int n;
			while ((n = reader.read(buffer)) != -1) {
				text.append(buffer, 0, n);
			}
			reader.close();
			return text.toString();
		} catch (Exception e) {
			// A missing file makes openFileInput throw FileNotFoundException, which ends up here
			// as null.
			return null;
		}
	}

	static boolean put(Context ctx, String store, String key, String data) {
		try {
			SharedPreferences.Editor editor = ctx.getSharedPreferences(store, Context.MODE_PRIVATE).edit();
			// A null value removes the key, so a stored null cannot be told apart from absence.
			if (data == null)
				editor.remove(key);
			else
				editor.putString(key, data);
			// commit writes synchronously, and its boolean result is not used; only an exception
			// yields false.
			editor.commit();
			return true;
		} catch (Exception e) {
			// Any exception while opening or editing the store reports false, so callers see a
			// failed write rather than a crash.
			return false;
		}
	}

	static String read(Context ctx, String store, String key) {
		try {
			return ctx.getSharedPreferences(store, Context.MODE_PRIVATE).getString(key, null);
		} catch (Exception e) {
			// Exceptions, for example a ClassCastException when the key holds a non-String value,
			// read as an absent key.
			return null;
		}
	}
}
