/*
 * Fetches a user's social profile from Zalo or Facebook and reports it to the caller's listener.
 * For Zalo, a stored ZL_VN record's OAuth code is first checked over HTTP. An accepted code leads
 * to a profile fetch through the Zalo SDK. A missing record or a rejected code starts
 * M6_ZaloLoginActivity and waits for the static zalotaskcompleted listener to be called. For
 * Facebook, a read-permission login is started and its callback is registered on a new
 * CallbackManager kept in fbsocialcallback. Failures are reported as -1001 (Zalo storage, parsing
 * or network errors), -1002 (Facebook error or no profile) or -1003 (Facebook cancel).
 */
package com.android.m6.guestlogin.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.m6.guestlogin.M6_ZaloLoginActivity;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.IFBProfileCompleted;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZaloProfileCompleted;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.loopj.android.http.RequestParams;
import com.ralravel.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corelogin.data.M6_LoginRequest;
import vn.com.quadeno.corelogin.data.M6_LoginVerification;

public class SocialManagement {
	private static SocialManagement instance = null;
	/**
	 * Static, so it outlives any instance; it holds the listener built by the most recent
	 * ForceZaloLogin call.
	 */
	public static IZaloLoginListener zalotaskcompleted = null;
	/**
	 * Replaced with a fresh CallbackManager on every GetFBProfile call, retries included, so only
	 * the newest one carries the registered callback.
	 */
	public static CallbackManager fbsocialcallback = null;

	private SocialManagement() {
		// Exist to defeat instantiation.
	}

	/**
	 * Creates the single instance lazily on first use; later calls return that same object, along
	 * with its retry counter.
	 */
	public static SocialManagement getInstance() {
		if (instance == null) {
			instance = new SocialManagement();
		}
		return instance;
	}

	/**
	 * Takes the stored-code path when a ZL_VN record exists and the interactive login path
	 * otherwise; either way the result reaches the listener asynchronously.
	 */
	public void GetZaloProfile(final Activity act,
			final IZaloProfileCompleted listener) {
		if (M6_LoginRequest.checkKeyExist(act, "ZL_VN")) {
			try {					
				String guestdata = M6_LoginVerification.get(act, "ZL_VN");
				JSONObject localJson = new JSONObject(guestdata);
				String uid = localJson.getString("UserID");
				// getString throws JSONException when OauthCode is absent or the record isn't
				// JSON; the catch below turns that into -1001.
				String oauthcode = localJson.getString("OauthCode");
				AuthenticateByZalo(act, oauthcode, listener);
			} catch (Exception e) {
				Log.d(Constants.VNG_LOG, e.getMessage());
				listener.onFailure(-1001, e.getMessage());
			}
		} else {
			ForceZaloLogin(act, listener);
		}
	}

	public void GetFBProfile(final Activity act,
			final IFBProfileCompleted listener) {

		// The SDK is initialised before LoginManager is used; the login is started before the
		// callback is registered, and results come back later through the callback manager.
		FacebookSdk.sdkInitialize(act);
		LoginManager.getInstance().logInWithReadPermissions(act,
				Arrays.asList("public_profile", "user_friends",
						"read_custom_friendlists", "email"));
		fbsocialcallback = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(fbsocialcallback,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Profile profile = Profile.getCurrentProfile();
						if (profile != null) {
							listener.onSuccess(profile);
						} else {
							// While retry is below 5, a missing profile starts a fresh login;
							// starting from 0 it re-enters five times (retry 0 to 4) before
							// reporting -1002.
							if (retry < 5) {
								retry++;
								GetFBProfile(act, listener);
							} else {
								listener.onFailure(-1002, "Profile is null");
							}
						}
					}

					@Override
					public void onCancel() {
						listener.onFailure(-1003, "User has cancelled");
					}

					@Override
					public void onError(FacebookException error) {
						listener.onFailure(-1002, error.getMessage());
					}
				});
	}

	/**
	 * Read and incremented only in the Facebook onSuccess callback above.
	 */
	int retry = 0;

	/**
	 * Opens the Zalo login screen and installs a listener whose onComplete ignores the IDs it is
	 * handed and fetches the profile through the SDK instead.
	 */
	private void ForceZaloLogin(final Activity act,
			final IZaloProfileCompleted listener) {
		Log.d(Constants.VNG_LOG, "ForceZaloLogin");
		Intent mIntent = new Intent(act, M6_ZaloLoginActivity.class);
		mIntent.putExtra("isLogin", true);
		act.startActivity(mIntent);

		zalotaskcompleted = new IZaloLoginListener() {
			@Override
			public void onError(String errorMsg, String errorCode) {
				// The error code arrives as text and is parsed to the listener's int code;
				// non-numeric text makes parseInt throw NumberFormatException.
				listener.onFailure(Integer.parseInt(errorCode), errorMsg);
			}

			@Override
			public void onComplete(String uID, String sessionID,
					String oauthCode, String socialID) {
				RequestZaloGetProfile(act, listener);
			}
		};
	}

	private void RequestZaloGetProfile(final Activity act,
			final IZaloProfileCompleted listener) {
		// Passes only the "result" object of the SDK reply to the listener; a reply without it is
		// reported as -1001.
		ZaloSDK.Instance.getProfile(act, new ZaloOpenAPICallback() {
			@Override
			public void onResult(JSONObject response) {
				try {
					JSONObject data = response.getJSONObject("result");
					listener.onSuccess(data);
					Log.d(Constants.VNG_LOG, "URL: " + data.getString("avatar"));
				} catch (JSONException e) {
					listener.onFailure(-1001, e.getMessage());
				}
			}
		});
	}

	/**
	 * Posts the app ID and OAuth code for validation, then fetches the profile when the server
	 * reports error "0" or falls back to an interactive login otherwise.
	 */
	private void AuthenticateByZalo(final Activity act, String _OAuthCode,
			final IZaloProfileCompleted listener) {
		Log.d(Constants.VNG_LOG, "Authenticate Oauthcode");
		String zaloappid = Constants.ZALO_APP_ID(act);
		RequestParams params = new RequestParams();
		params.put("app_id", "" + zaloappid);
		params.put("code", _OAuthCode);
		M6_HTTPModel
				.doPost(
						"https://oauth.zaloapp.com/v2/mobile/validate_oauth_code",
						params, new M6_HTTPListener() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] response) {
								Log.d(Constants.VNG_LOG,
										"Authenticate Oauthcode => DONE");

								String mResponse = new String(response);
								try {
									JSONObject bootStrap = new JSONObject(mResponse);
									JSONObject data = bootStrap
											.getJSONObject("data");
									// getString throws when "data" or "uid" is missing, so such a
									// reply is reported as -1001 before "error" is ever checked.
									String uid = data.getString("uid");

									String err = bootStrap.getString("error");
									if (err.equalsIgnoreCase("0")) {
										RequestZaloGetProfile(act, listener);
									} else {
										ForceZaloLogin(act, listener);
									}
								} catch (JSONException e) {
									listener.onFailure(-1001, e.getMessage());
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
									Throwable e) {
								// Network failures show a toast on the calling activity and also
								// report -1001 with the throwable's message.
								Toast.makeText(act,"Error Network. Please try it again!",
										Toast.LENGTH_LONG).show();
								listener.onFailure(-1001, e.getMessage());
							}
						});
	}
}
