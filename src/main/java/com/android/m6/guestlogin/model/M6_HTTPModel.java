/*
 * A static front over the loopj AsyncHttpClient. doPost and doGet share one client, and
 * doPostWithTimeOut builds a new client on every call. All three wrap the caller's M6_HTTPListener
 * in the same adapter, which forwards status, headers, body and error unchanged.
 */
package com.android.m6.guestlogin.model;

import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Sends the SDK's HTTP requests through one shared AsyncHttpClient and hands the status, headers
 * and body to an M6_HTTPListener. Results arrive on the looper of the calling thread.
 */
public final class M6_HTTPModel {
	/**
	 * Shared by every doPost and doGet, so any setting changed on it would apply to all of them;
	 * nothing here changes it.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	private M6_HTTPModel() {
	}

	public static void doPost(String url, RequestParams params, final M6_HTTPListener listener) {
		client.post(url, params, handler(listener));
	}

	public static void doGet(String url, final M6_HTTPListener listener) {
		client.get(url, handler(listener));
	}

	/**
	 * Same as doPost, but connect and response each time out after the given number of seconds.
	 * A client of its own is used so the shared client keeps its default timeout.
	 */
	public static void doPostWithTimeOut(int seconds, String url, RequestParams params,
			final M6_HTTPListener listener) {
		AsyncHttpClient timed = new AsyncHttpClient();
		// setTimeout takes milliseconds, so 10 seconds becomes 10000.
		timed.setTimeout(seconds * 1000);
		timed.post(url, params, handler(listener));
	}

	/**
	 * listener must not be null, because the adapter calls it without a check once the response
	 * arrives.
	 */
	private static AsyncHttpResponseHandler handler(final M6_HTTPListener listener) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				listener.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				listener.onFailure(statusCode, headers, responseBody, error);
			}
		};
	}
}
