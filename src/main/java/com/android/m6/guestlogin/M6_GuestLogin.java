/*
 * Signs a device in as a guest against the URL from Constants.getURL and opens the screens for
 * account mapping and recovery. requestLogin builds one of two POST requests. If the guest file
 * exists, it decodes the file and sends the stored userID and sessionID with ACTION_SEND_USERID.
 * Otherwise it asks for a new guest with ACTION_REQUEST_LOGIN. On success, both paths write the
 * returned userID and sessionID back to the file, update the GU_m login counter and report to
 * M6_GuestLoginListener. requestLogin and mappingAccount read the static activity, so they need
 * initSDK to have run first.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.content.Context;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_GuestLoginListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.nH;
import com.android.m6.guestlogin.ui.LoginUI;
import com.android.m6.guestlogin.ui.RegisterUI;
import com.android.m6.guestlogin.utils.DevicesIDUtils;
import com.android.m6.guestlogin.utils.LogIUtils;
import com.android.m6.guestlogin.utils.ShareReference;
import com.android.m6.guestlogin.utils.Utilities;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Static entry point for guest login, account mapping and recovery. initSDK sets the activity
 * that requestLogin and mappingAccount use and reads the configuration, so it comes before any call.
 */
public class M6_GuestLogin {
	/**
	 * Values for the env argument of initSDK, which keeps it in mEnv.
	 */
	public static final int DEVELOPMENT_ENVIRONMENT = 0;
	public static final int PRODUCTION_ENVIRONMENT = 1;

	/**
	 * Stays null until initSDK runs, and requestLogin dereferences it on its first line.
	 */
	private static Activity mAct = null;
	private static M6_GuestLogin mGuestLogin;

	private static final String ACTION_REQUEST_LOGIN = "Createv2.RequestLogin";
	private static final String ACTION_SEND_USERID = "Createv2.SendUserID";
	private static final String NUMBER_1 = "1";
	/**
	 * Session-storage key for the count of guest logins on this device.
	 */
	private static final String GU = "GU_m";
	private static int mEnv;

	public static void initSDK(Activity act, int env) {
		mAct = act;
		mEnv = env;
		// Each initSDK call replaces the instance, and getActive returns null until the first
		// call.
		mGuestLogin = new M6_GuestLogin();
		Utilities.readConfiguration(act);
	}

	public static M6_GuestLogin getActive() {
		return mGuestLogin;
	}

	/**
	 * Guest login. Uses the stored guest session if one exists, otherwise
	 * requests a new guest account.
	 * 
	 * @param loginType
	 *            login type
	 * @param lsn
	 *            result listener
	 */

	public static void requestLogin(final String loginType,
			final M6_GuestLoginListener lsn) {
		final Context ctx = mAct.getApplicationContext();
		if (ShareReference.checkExist(ctx)) {

			String oldData = ShareReference.readFile(ctx);
			// A file that exists but reads as null ends in error "-4", as changed data does.
			if (oldData != null) {
				// stored data is shifted by 100 per character
				char[] newCharArr = oldData.toCharArray();
				for (int i = 0; i < newCharArr.length; i++) {
					newCharArr[i] -= 100;
				}
				// The decoded text must split into exactly three parts: a userID that holds one
				// dash, then the sessionID. For example, "12-34-abc" gives userID "12-34" and
				// sessionID "abc". Any other count of parts ends in error "-4".
				final String[] split = new String(newCharArr).split("-");

				if (split != null && split.length == 3) {
					RequestParams params = new RequestParams();
					// The millisecond timestamp is sent and also passed, with the userID and the
					// type, into the "sig" value.
					String t1 = Long.toString(new Date().getTime());
					
					
					params.put("timestamp", t1);
					params.put("sig",
							nH.a(new String[] { t1,
									split[0] + "-" + split[1], loginType }));
					params.put("userID", split[0] + "-" + split[1]);
					params.put("sessionID", split[2]);
					params.put("type", loginType);
					params.put("lang", Utilities.getcurrentLang());
					params.put("device_id",
							DevicesIDUtils.getUniquePsuedoID(ctx));
					params.put("do", ACTION_SEND_USERID);

					System.out.println(Constants.getURL(mAct));
					M6_HTTPModel.doPost(Constants.getURL(mAct), params,
							new M6_HTTPListener() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] response) {
									String mResponse = new String(response);
									try {
										JSONObject localJson = new JSONObject(
												mResponse);
										// returnCode arrives as a string. A non-numeric value
										// throws, and the catch below turns that into "-3".
										int errorCode = Integer
												.parseInt(localJson
														.getString("returnCode"));

										if (errorCode == 1) {
											String strData = localJson
													.getString("data");
											JSONObject data = new JSONObject(
													strData);
											// tmp[0] is the part of the userID before the first
											// dash. For userID "12-34", the listener gets "12" and
											// "guest_12".
											String[] tmp = data
													.getString("userID")
													.split("-");
											String src = data
													.getString("userID")
													+ "-"
													+ data.getString("sessionID");
											// Shifts each character up by 100, which is the
											// reverse of the loop that reads the file, so the next
											// call can decode this userID-sessionID text.
											char[] charArr = src.toCharArray();

											for (int i = 0; i < charArr.length; i++) {
												charArr[i] += 100;
											}
											LogIUtils.sendLog(data
													.getString("userID"),
													loginType, mAct, false);
											if (ShareReference.writeFile(ctx, new String(charArr))) {
												// The counter goes up by one, for example "4"
												// becomes "5". A missing or non-numeric value
												// restarts it at "1".
												String count = ShareReference.getSes(ctx, GU);
	
												if (count != null) {
													try {
														int i_count = Integer.parseInt(count);
														ShareReference.storeSes(ctx,Integer.toString(i_count + 1),GU);
													} catch (NumberFormatException e) {
														ShareReference.storeSes(ctx,NUMBER_1, GU);
													}
												} else {
													ShareReference.storeSes(ctx,NUMBER_1, GU);
												}
												// A non-numeric "map" falls back to 1. A missing
												// "map" key makes getString throw, which ends in
												// "-3".
												int map = 1;
												try {
													map = Integer.parseInt(data.getString("map"));
												} catch (NumberFormatException e) {
													map = 1;
												}
												lsn.onResult(tmp[0],"guest_" + tmp[0],data.getString("sessionID"),map);
											} else {
												// If the first write reports failure, the same text
												// is written once more and that result is ignored.
												// The counter update and the listener call happen
												// either way.
												ShareReference.writeFile(ctx,new String(charArr)); 
												String count = ShareReference.getSes(ctx, GU);
												if (count != null) {
													try {
														int i_count = Integer.parseInt(count);
														ShareReference.storeSes(ctx,Integer.toString(i_count + 1), GU);
													} catch (NumberFormatException e) {
														ShareReference.storeSes(ctx,NUMBER_1,GU);
													}
												} else {
													ShareReference.storeSes(ctx, NUMBER_1,GU);
												}
												int map = 1;
												try {
													map = Integer.parseInt(data.getString("map"));
												} catch (NumberFormatException e) {
													map = 1;
												}

												lsn.onResult(tmp[0],"guest_" + tmp[0],data.getString("sessionID"),map);
											}
										} else {
											lsn.onError(
													localJson
															.getString("returnCode"),
													localJson
															.getString("message"));
										}
									} catch (Exception e) {
										// Any parse failure or missing field in the reply,
										// including in "data", reports "-3" with the localized
										// data-error text.
										lsn.onError("-3",
												mAct.getString(R.string.mto_data_error));
									}

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] errorResponse,
										Throwable e) {
									// On a transport failure, the HTTP status code becomes the
									// error code.
									lsn.onError(Integer.toString(statusCode),
											mAct.getString(R.string.mto_network_error));
								}

							});

				} else {
					lsn.onError("-4", "Data changed");
				}

			} else {
				lsn.onError("-4", "Data changed");
			}
		} else {
			// No stored guest exists, so no userID or sessionID is sent. "sig" is built from the
			// timestamp alone.
			RequestParams params = new RequestParams();
			String t = Long.toString(new Date().getTime());
			params.put("timestamp", t);
			params.put("lang", Utilities.getcurrentLang());
			params.put("do", ACTION_REQUEST_LOGIN);
			params.put("type", loginType);
			params.put("device_id", DevicesIDUtils.getUniquePsuedoID(ctx));

			params.put("sig", nH.b(t));

			M6_HTTPModel.doPost(Constants.getURL(mAct), params,
					new M6_HTTPListener() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							String dataTest = new String(response);
							try {
								JSONObject localJson = new JSONObject(dataTest);
								// "data" is parsed before returnCode is checked. An error reply
								// without "data" parses as empty, so it keeps the server message.
								String strData = localJson.optString("data", "{}");
								JSONObject data = new JSONObject(strData);

								if (Integer.parseInt(localJson
										.getString("returnCode")) == 1) {
									String[] tmp = data.getString("userID")
											.split("-");
									String src = data.getString("userID") + "-"
											+ data.getString("sessionID");

									char[] charArr = src.toCharArray();

									for (int i = 0; i < charArr.length; i++) {
										charArr[i] += 100;

									}
									LogIUtils.sendLog(data.getString("userID"),
											loginType, mAct, false);
									if (ShareReference.writeFile(ctx, new String(charArr))) {

										// A new guest resets the counter to "1", and the listener
										// gets map 0.
										ShareReference.storeSes(ctx,NUMBER_1, GU);
										lsn.onResult(tmp[0],"guest_" + tmp[0],data.getString("sessionID"),0);
									} else {
										ShareReference.writeFile(ctx,new String(charArr));
										ShareReference.storeSes(ctx, NUMBER_1,GU);
										lsn.onResult(tmp[0],"guest_" + tmp[0],data.getString("sessionID"), 0);
									}
								}

								else {
									lsn.onError(
											localJson.getString("returnCode"),
											localJson.getString("message"));
								}
							} catch (Exception e) {
								lsn.onError("-3",
										mAct.getString(R.string.mto_data_error));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							lsn.onError(Integer.toString(statusCode),
									mAct.getString(R.string.mto_network_error));
						}

					});
		}
	}

	/**
	 * Register account
	 * 
	 * @param mappingListener
	 *            : M6_MappingListener
	 */
	public static void mappingAccount(final M6_MappingListener mappingListener) {
		// Each call replaces the static RegisterUI with a new dialog built on the activity from
		// initSDK.
		registerUI = new RegisterUI(mAct, true, mappingListener);
		registerUI.show();
	}

	private static RegisterUI registerUI;

	/**
	 * Recover account
	 * 
	 * @param mAct
	 *            : context
	 * @param recoverListener
	 *            :M6_RecoverListener
	 */
	public static void recoverAccount(final Context mAct,
			final M6_RecoverListener recoverListener) {
		// This uses the Context parameter, which shadows the static field, so recovery does not
		// depend on initSDK.
		loginUI = new LoginUI(mAct, true, recoverListener);
		loginUI.show();
	}

	private static LoginUI loginUI;
}
