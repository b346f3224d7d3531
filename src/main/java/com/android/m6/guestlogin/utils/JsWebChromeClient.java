/*
 * Installed on a WebView, it shows JavaScript alerts in a non-cancelable AlertDialog built on the
 * view's context, and logs console output at debug level.
 */
package com.android.m6.guestlogin.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.m6.guestlogin.helper.Constants;

/**
 * Chrome client of the SDK's web pages: JavaScript alerts show as a dialog with an OK button, and
 * console messages go to the log.
 */
public class JsWebChromeClient extends WebChromeClient {

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(view.getContext())
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// confirm releases the script, which waits on alert() until then; because
						// the dialog cannot be cancelled, OK is the only way to reach this call.
						result.confirm();
					}
				})
				.show();
		// Returning true tells the WebView that this client handles the alert and will call
		// confirm itself.
		return true;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d(Constants.VNG_LOGTAG, consoleMessage.message());
		// Returning true marks the console message as handled here.
		return true;
	}
}
