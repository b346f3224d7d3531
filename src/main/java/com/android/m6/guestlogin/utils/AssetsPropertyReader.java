/*
 * Wraps AssetManager.open and Properties.load. The stream is closed in finally whether loading
 * succeeds or not, and any I/O failure, a missing asset included, becomes a null return.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a .properties file from the app's assets.
 */
public class AssetsPropertyReader {
	/**
	 * Only the asset manager is used from it, so any Context of the app will do.
	 */
	private final Context context;

	public AssetsPropertyReader(Context context) {
		this.context = context;
	}

	/**
	 * Returns the properties of the named asset, or null when it cannot be read.
	 */
	public Properties getProperties(String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				Properties properties = new Properties();
				properties.load(in);
				return properties;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
