/*
 * Every method logs through android.util.Log. information takes its own tag, and the rest use
 * Constants.VNG_LOGTAG. The three show* methods also hand the same text to one toast helper.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.m6.guestlogin.helper.Constants;

/**
 * Logging for the SDK. The show* methods also put the text on screen as a long toast, posted to
 * the main thread so they may be called from any thread.
 */
public class Debug {

	public static void information(String tag, String message) {
		// Prefixing "" turns a null message into the text "null", so the log line is still
		// written.
		Log.i(tag, "" + message);
	}

	public static void error(String message) {
		Log.e(Constants.VNG_LOGTAG, "" + message);
	}

	public static void showMgs(Context ctx, String message) {
		Log.i(Constants.VNG_LOGTAG, "" + message);
		toast(ctx, message);
	}

	public static void showWarningMgs(Context ctx, String message) {
		Log.w(Constants.VNG_LOGTAG, "" + message);
		toast(ctx, message);
	}

	public static void showErrorMgs(Context ctx, String message) {
		Log.e(Constants.VNG_LOGTAG, "" + message);
		toast(ctx, message);
	}

	private static void toast(final Context ctx, final String message) {
		// A null context skips only the toast; the log line has already been written.
		if (ctx == null)
			return;
		// Posts to a new Handler on the main looper each time, since makeText needs a thread with
		// a Looper, and the main thread always has one.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
