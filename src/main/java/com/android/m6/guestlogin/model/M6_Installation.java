/*
 * Produces the value lazily. id first checks a memory cache, then the file in the app's files
 * directory, and writes the file only when it is absent. The class lock keeps two threads from
 * both writing the file.
 */
package com.android.m6.guestlogin.model;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Marks this installation: on the first call the current time in milliseconds is written to a
 * private file, and every later call returns that same value until the app data is cleared.
 */
public final class M6_Installation {
	private static final String INSTALLATION = "INSTALLATION";
	/**
	 * Memory cache of the file's contents; it stays null until the first id call in this process
	 * succeeds.
	 */
	private static String sID = null;

	private M6_Installation() {
	}

	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists())
					writeInstallationFile(installation);
				// Reading back after writing, instead of reusing the written value, sends the
				// first run and every later run through the same path.
				sID = readInstallationFile(installation);
			} catch (IOException e) {
				// id declares no checked exception; a failed read or write surfaces as a
				// RuntimeException. sID stays null in that case, so the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		try {
			// The file holds one decimal number, for example 13 digits for a millisecond time, so
			// its length fits easily in an int.
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			return new String(bytes, "UTF-8");
		} finally {
			f.close();
		}
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		try {
			out.write(String.valueOf(System.currentTimeMillis()).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
