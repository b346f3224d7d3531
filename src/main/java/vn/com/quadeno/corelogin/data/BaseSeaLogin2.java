/*
 * Drives account login for several channels (guest, Facebook, Zalo, Zing ID, guest protect and
 * recover) and brings every success to the shared onSucessful step. Each entry point checks for a
 * cached channel key and then either verifies the cached session or requests a new one from the
 * backend. A failure ends in a message dialog, and a success passes user and session ids to
 * onSucessful. onSucessful stores tracking and session data, posts a tracking form through a
 * hidden WebView, then asks the server whether a promotion page should appear before it notifies
 * every M6_LoginManager observer and finishes. The progress dialog and the Facebook callback
 * manager are shared by all flows and must be set up in onCreate before any login starts.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IForceRGAListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_ForgetPasswordListner;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_PromotionListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Installation;
import com.android.m6.guestlogin.ui.GrossPromotion;
import com.android.m6.guestlogin.utils.Debug;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.LogIUtils;
import com.android.m6.guestlogin.utils.ShareReference;
import com.android.m6.guestlogin.utils.Utilities;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.common.ConnectionResult;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;
import com.ralravel.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/**
 * Abstract base for login screens; subclasses call the protected entry points, and each flow ends
 * either in a dialog or in onSucessful, which finishes the activity.
 */
public abstract class BaseSeaLogin2 extends Activity {
	/**
	 * Created in onCreate and recreated by processFBLogin when there is no token; initFBSDK must
	 * run after every recreation so the login callback sits on the same instance that
	 * onActivityResult forwards results to.
	 */
	private CallbackManager callbackManager;
	/**
	 * Single loading dialog shared by all flows; showProgress replaces it with a new one and
	 * dismissProgress dismisses it and sets it to null, both on the UI thread, while onResume and
	 * the Facebook error paths only dismiss it.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Non-null means processGGLogin should start a resolution intent instead of a plain connect;
	 * it is reset to null when starting that intent fails.
	 */
	private ConnectionResult mConnectionResult;

	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;
	private final List<String> SCOPES = Arrays.asList(
			"https://www.googleapis.com/auth/plus.login",
			"https://www.googleapis.com/auth/drive");
	private String Google_ID_Token = "";
	private boolean getserverauthcode_flag = false;
	public static boolean flagIsDisplayForceDialog = false;
	private static boolean isGGLogout = false;
	private static final String GU_c = "GU_c";
	private static final String GU = "GU_m";
	public static String GU_SOCIAL;
	/**
	 * Used as ShareReference keys that checkLogOut removes when a logout is pending, so they must
	 * be assigned before checkLogOut runs.
	 */
	public static String FACEBOOK_SOCIAL;
	public static String GOOGLE_SOCIAL;
	/**
	 * Static so that GrossPromotion can reach it without a reference to this activity; onSucessful
	 * sets it only when the server answers show "true".
	 */
	public static M6_PromotionListener promotionListener = null;
	private static LoadingDialog loading = null;
	private static String GGAuthcode = "";
	/**
	 * Preference key under which onActivityResult stores the auth token returned for
	 * RECOVERABLE_REQUEST_CODE.
	 */
	private static final String ServerAuthCode_Key = "ServerAuthCode_Key";
	/**
	 * Request code that onActivityResult matches in order to read the "authtoken" extra and pass
	 * it to cbServerAuthCode.
	 */
	private static final int RECOVERABLE_REQUEST_CODE = 98765;
	/**
	 * Passed to startResolutionForResult by processGGLogin.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
	private static final String GOOGLE_CALENDAR_API_SCOPE = "oauth2:server:client_id:"+WEB_CLIENT_ID +":api_scope:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/calendar";
	/**
	 * Preference keys that requestToken4Business writes the current Facebook access token and
	 * email under.
	 */
	private static final String FB_TOKEN = "fbToken";
	private static final String FB_EMAIL = "fbEmail";
	private static final String ACTION_SEND_USERID = "Createv2.SendUserID";
	private static final String BAN = "4450544b2e42414e"; // key of the stored guest login counter limit
	private ProgressDialog progress;

	/**
	 * Removes the entry that storeChannelLogin writes; the key is the channel type followed by an
	 * underscore, so "GU_VN" maps to "GU_VN_".
	 */
	private void cleanChannelLogin(String TypeLogin) {
		ShareReference.remove(BaseSeaLogin2.this, TypeLogin + "_");
	}

	/**
	 * Registers the Facebook login callback on the current callbackManager; it must run again
	 * whenever callbackManager is replaced, or login results will not reach these handlers.
	 */
	private void initFBSDK() {
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onCancel() {
						// On cancel, a retry dialog appears only when a "userId" is already
						// stored; otherwise the cancel only hides the progress.
						dismissProgress();
						if (ShareReference.get(BaseSeaLogin2.this, "userId") != null) {
							final MessageDialog dialog = new MessageDialog(BaseSeaLogin2.this, false, false);
							dialog.onOKbtnClick(new View.OnClickListener() {
								public void onClick(View v) {
									// Logs out before retrying so the new attempt starts a fresh
									// login dialog rather than reusing a partial session.
									LoginManager.getInstance().logOut();
									processFBLogin();
									dialog.dismiss();
								}
							});
							dialog.setButtonMessage("Retry");
							dialog.setText(getString(R.string.mto_network_error));
							dialog.show();
						}
					}

					@Override
					public void onError(FacebookException e) {
						dismissProgress();
						final MessageDialog dialog = new MessageDialog(BaseSeaLogin2.this, false, false);
						dialog.onOKbtnClick(new View.OnClickListener() {
							public void onClick(View v) {
								LoginManager.getInstance().logOut();
								processFBLogin();
								dialog.dismiss();
							}
						});
						dialog.setButtonMessage("Retry");
						dialog.setText("Error FB :" + e.getMessage());
						dialog.show();

					}

					@Override
					public void onSuccess(LoginResult loginresult) {
						// A successful SDK login is not enough: the backend session comes from
						// requestNewMeRequest, which fetches the profile first.
						requestNewMeRequest(loginresult);
					}
				});
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetworkInfo != null) && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Fetches the Facebook profile for its display name, then gets a backend session for the user
	 * id from the login token, by verification when an "FB_VN" entry is cached and by a new
	 * request otherwise.
	 */
	private void requestNewMeRequest(final LoginResult loginresult) {
		GraphRequest request = GraphRequest.newMeRequest(
				loginresult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject user, GraphResponse graphResponse) {

						// A Graph error stops the flow here with code -9003 in the message;
						// retrying reruns processFBLogin, which will find the token already
						// present.
						if (graphResponse.getError() != null) {
							if (progressDialog != null)
								progressDialog.dismiss();
							final MessageDialog dialog = new MessageDialog(BaseSeaLogin2.this, false, false);
							dialog.onOKbtnClick(new View.OnClickListener() {
								public void onClick(View v) {
									processFBLogin();
									dialog.dismiss();
								}
							});
							dialog.setButtonMessage("Retry");
							dialog.setText(BaseSeaLogin2.this.getString(R.string.mto_login_with_facebook_failed,
									graphResponse.getError(), -9003));
							dialog.show();

						} else {
							final String userName = user.optString("name");
							final String FBSocialID = loginresult.getAccessToken().getUserId();
							boolean isExistFBCache = M6_LoginRequest.checkKeyExist(BaseSeaLogin2.this, "FB_VN");
							if (isExistFBCache) {
								System.out.println("FB cache data exists");
								// Runs on its own and is not awaited; the backend call below does
								// not depend on its result.
								requestToken4Business();
								try {
									M6_LoginVerification.VerifyFBLogin(BaseSeaLogin2.this, new IFBLoginListener() {
										@Override
										public void onError(String message, String Code) {
											if (progressDialog != null)
												progressDialog.dismiss();
											showMessage(BaseSeaLogin2.this, message, Code);
										}

										@Override
										public void onSuccess(String userID, String sessionID) {

											// The token and its expiry are read from the SDK's
											// current token when the backend answers, and the
											// expiry is sent as milliseconds since the epoch.
											onSucessful(userID, userName, sessionID, "FB_VN",  AccessToken.getCurrentAccessToken().getToken() + "",
													AccessToken.getCurrentAccessToken().getExpires().getTime() + "", "", FBSocialID);
										}
									});
								} catch (Exception e) {
									if (progressDialog != null)
										progressDialog.dismiss();
									showMessage(BaseSeaLogin2.this, e.getMessage(), "-9002");
								}
							} else {
								System.out.println("FB cache data dosen't exist");
								requestToken4Business();
								try {
									M6_LoginRequest.requestFBLogin(BaseSeaLogin2.this, FBSocialID, AccessToken.getCurrentAccessToken().getToken(), new IFBLoginListener() {
										@Override
										public void onError(String message, String Code) {
											if (progressDialog != null)
												progressDialog.dismiss();
											showMessage(BaseSeaLogin2.this, message, Code);
										}

										@Override
										public void onSuccess(final String userID, String sessionID) {

											onSucessful(userID, userName, sessionID, "FB_VN", AccessToken.getCurrentAccessToken().getToken() + "",
													AccessToken.getCurrentAccessToken().getExpires().getTime() + "", "", FBSocialID);
										}
									});
								} catch (Exception e) {
									// A thrown exception is reported with code -9002; the Retry
									// button here only closes the dialog.
									if (progressDialog != null)
										progressDialog.dismiss();
									final MessageDialog dialog = new MessageDialog(BaseSeaLogin2.this, false, false);
									dialog.onOKbtnClick(new View.OnClickListener() {
										public void onClick(View v) {

											dialog.dismiss();
										}
									});
									dialog.setButtonMessage("Retry");
									dialog.setText(BaseSeaLogin2.this.getString(
											R.string.mto_login_with_facebook_failed, e.getMessage(), -9002));
									dialog.show();
								}
							}
						}
					}
				});
		request.executeAsync();
	}

	/**
	 * Fire-and-forget Graph call that asks only for token_for_business and email and stores them
	 * with the current token for later use; failures are printed and never reach the login flow.
	 */
	private void requestToken4Business() {
		try {
			GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject me, GraphResponse response) {
					if (response.getRawResponse() != null) {
						try {
							JSONObject json = new JSONObject(response.getRawResponse());
							ShareReference.set(BaseSeaLogin2.this, json.getString("token_for_business"), "token_for_business");
							ShareReference.set(BaseSeaLogin2.this, json.getString("email"), FB_EMAIL);
							ShareReference.set(BaseSeaLogin2.this, AccessToken.getCurrentAccessToken().getToken(), FB_TOKEN);
						} catch (JSONException e) {
							// A response without token_for_business or email makes getString
							// throw, so empty strings are written under "token_for_business" and
							// "email" instead.
							ShareReference.set(BaseSeaLogin2.this, "", "token_for_business");
							ShareReference.set(BaseSeaLogin2.this, "", "email");
							e.printStackTrace();
						}
					} else {
						System.out.println("ERROR IN GET TOKEN FOR BUSINESS: GraphResponse: null");
					}
				}
			});
			Bundle parameters = new Bundle();
			parameters.putString("fields", "token_for_business,email");
			request.setParameters(parameters);
			request.executeAsync();
		} catch (Exception exp) {
			System.out.println("ERROR IN GET TOKEN FOR BUSINESS: " + exp.getMessage());
		}
	}

	/**
	 * First guest login on this device: the backend creates the guest account and the result goes
	 * to onSucessful as "GU_VN" with empty token fields.
	 */
	private void requestnewuserIDGuestLogin(final Activity act) {
		showProgress();
		M6_LoginRequest.GuestLogin(act, new IGuestLoginListener() {
			@Override
			public void onComplete(String UserID, String SessionID, String UserName, String isNew) {
				onSucessful(UserID, UserName, SessionID, "GU_VN", "", "", "", "");
			}

			@Override
			public void onError(String message, String Code) {
				dismissProgress();
				LogIUtils.sendLogLoginFail("GU_VN", act, Code, message, "");
				showPopUp(act, message, Code);
			}
		});
	}
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing login activity to the front instead of stacking a
	 * new one, and the calling activity is finished.
	 */
	protected static void showLoginUI(Activity act) {

		Intent i = new Intent(act, MTO_MainLoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(i);
		act.finish();
	}
	protected static void showMessage(final Activity act, String message, String Code) {
		final MessageDialog dialog = new MessageDialog(act, false, false);
		dialog.setText(message);
		dialog.onOKbtnClick(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Unlike showMessage, confirming this dialog sends the user back to the login UI.
	 */
	protected static void showMessageForceLogin(final Activity ctx, String message, String code) {
		final MessageDialog dialog = new MessageDialog(ctx, false, false);
		dialog.setText(message);
		dialog.onOKbtnClick(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				showLoginUI(ctx);
			}
		});
		dialog.show();
	}
	/**
	 * Stores one channel session as JSON under the type plus "_" key that cleanChannelLogin
	 * removes; any failure is silently ignored.
	 */
	private void storeChannelLogin(String UserID, String SessionID, String TypeLogin,
			final int isMapping) {
		try {
			JSONObject json = new JSONObject();
			json.put("UserID", UserID);
			json.put("SessionID", SessionID);
			json.put("isMapping", isMapping);
			// Seconds since the epoch at the time of storing, not a computed expiry.
			json.put("ExpireTime", System.currentTimeMillis() / 1000);
			ShareReference.set(BaseSeaLogin2.this, json.toString(), TypeLogin + "_");

		} catch (Exception e) {
		}
	}

	/**
	 * Returns true once commit has been called without throwing; the boolean that commit returns
	 * is not checked.
	 */
	private boolean storeLastestSupport(Context context, String channel, String userid) {
		boolean isWritten = false;
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(".338273", Context.MODE_PRIVATE).edit();
			editor.putString("accType", channel);
			editor.putString("userId", userid);
			editor.commit();
			isWritten = true;
		} catch (Exception ex) {

		}
		return isWritten;
	}
	/**
	 * Verifies a cached guest session and counts repeat guest logins against a stored limit; once
	 * the limit is reached for an existing account, the caller's listener is asked to force
	 * account protection instead of logging in.
	 */
	private void verifyuserIDGuest(final Activity act, final IForceRGAListener mListener) {
		showProgress();
		M6_LoginVerification.VerifyGuestLogin(act, new IGuestLoginListener() {
			@Override
			public void onComplete(String userID, String SessionID, String unUsed, String isNew) {
				// Without a stored limit there is no counting and verification always leads to
				// onSucessful.
				if (FileUtils.checkKeyExist(act, BAN)) {
					try {
						JSONObject data = new JSONObject(FileUtils.get(act, BAN));
						System.out.println("Get counter" + data);
						int maximumTimeGuest = Integer.parseInt(data.getString("counter"));
						if (!FileUtils.checkKeyExist(act, "counter")) {
							FileUtils.set(act, "1", "counter");
						} else {
							int timeGuest = Integer.parseInt(FileUtils.get(act, "counter"));
							// The counter never goes above the limit: with a limit of 3, a stored
							// "2" becomes "3", and a stored "3" stays "3".
							if (timeGuest + 1 <= maximumTimeGuest)
								FileUtils.set(act, (timeGuest + 1) + "", "counter");

						}
						// With a limit of 3, the first verify sets "1" and logs in; by the third
						// verify the counter reads 3, so an account whose isNew is "false" is sent
						// to onForceProtectGuestAccount and a new account still logs in.
						if (Integer.parseInt(FileUtils.get(act, "counter")) >= maximumTimeGuest && isNew.equalsIgnoreCase("false")) {
							mListener.onForceProtectGuestAccount();
						} else
							onSucessful(userID, unUsed, SessionID, "GU_VN", "", "", "", "");

					} catch (Exception e) {
						// A missing "counter" field or a non-numeric value lands here, which only
						// hides the progress and calls neither the listener nor onSucessful.
						dismissProgress();
					}

				} else {
					onSucessful(userID, unUsed, SessionID, "GU_VN", "", "", "", "");
				}
			}

			@Override
			public void onError(String message, String Code) {
				dismissProgress();
				LogIUtils.sendLogLoginFail("GU_VN", act, Code, message, "");
				showPopUp(act, message, Code);
			}
		});
	}
	@SuppressWarnings("unused")
	protected void ProtectGuestAccount(final Activity act, final String Login, String Password) {

		showProgress();
		M6_LoginRequest.ProtectAccount(act, Login.trim(), Password.trim(), new M6_MappingListener() {

			@Override
			public void onResult(final String userID, final String accountName, final String email, final String SessionID) {
				final MessageDialog dialog = new MessageDialog(act, false, false);

				dialog.setText(getResources().getString(R.string.protect_account_successfully, email));
				dialog.onOKbtnClick(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();

						// onSucessful runs only after the user confirms the success dialog, so the
						// progress stays visible until then.
						onSucessful(userID, accountName, SessionID, "GU_VN", "", "", email, "");

					}
				});
				dialog.show();
			}

			@Override
			public void onError(String CODE, String Message) {
				dismissProgress();

				LogIUtils.sendLogLoginFail("GU_VN", act, CODE + "", Message, Login);

				final MessageDialog dialog = new MessageDialog(act, false, false);
				dialog.setText(Message);
				dialog.onOKbtnClick(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			@Override
			public void onCancel(String userID, String sessionID) {
				dismissProgress();
				final MessageDialog dialog = new MessageDialog(act, false, false);
				dialog.setText(getResources().getString(R.string.title_cancel_protect_account));
				dialog.onOKbtnClick(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();

			}

		});
	}

	@SuppressWarnings("unused")
	protected void RecoverGuestLogin(final Activity act, final String Login, String Password) {
		M6_LoginRequest.RecoveryAccount(act, Login.trim(), Password.trim(), new M6_RecoverListener() {

			@Override
			public void onResult(String userID, String accountName, String email, String SessionID) {

				onSucessful(userID, accountName, SessionID, "GU_VN", "", "", email, "");
			}

			@Override
			public void onError(String CODE, String Message) {

				LogIUtils.sendLogLoginFail("GU_VN", act, CODE + "", Message, Login);

				final MessageDialog dialog = new MessageDialog(act, false, false);
				dialog.setText(Message);
				dialog.onOKbtnClick(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	protected void ZingLogin(final Activity act, String UserName, String Password) {
		showProgress();
		M6_LoginRequest.ZingIDLogin(act, UserName.trim(), Password.trim(), new IZingIDListener() {

			@Override
			public void onSuccess(String userID, String dob, String accountName, String SessionID, String oauthCode, String socialID) {
				// The oauthCode is passed in the accessToken position of onSucessful, and the
				// channel type is "ZM_VN".
				onSucessful(userID, accountName, SessionID, "ZM_VN", oauthCode, "", "", socialID);
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				dismissProgress();

				LogIUtils.sendLogLoginFail("ZM_VN", act, errorCode + "", errorMessage, "");

				final MessageDialog dialog = new MessageDialog(act, false, false);
				dialog.setText(errorMessage);
				dialog.onOKbtnClick(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Returns true when the package manager knows the package name; NameNotFoundException means
	 * not installed.
	 */
	protected boolean appInstalledOrNot(Activity context, String promotionPackagename) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(promotionPackagename, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Runs a logout requested earlier through the "IS_LOGOUT" session value: "1" triggers a
	 * Facebook logout and clears both social keys, then the flag is reset to "0" so the logout
	 * runs once.
	 */
	protected void checkLogOut() {
		Debug.information("dev_tag", "call logout");

		try {
			// An absent or non-numeric value throws in parseInt, and the empty catch turns that
			// into a no-op.
			if (Integer.parseInt(ShareReference.getSes(BaseSeaLogin2.this, "IS_LOGOUT")) == 1) {
				LoginManager.getInstance().logOut();
				ShareReference.remove(BaseSeaLogin2.this, BaseSeaLogin2.FACEBOOK_SOCIAL);
				ShareReference.remove(BaseSeaLogin2.this, BaseSeaLogin2.GOOGLE_SOCIAL);
				ShareReference.set(BaseSeaLogin2.this, "0", "IS_LOGOUT");
			}
			else {
				System.out.println("nothing to do");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Can be called from any thread: the work is posted to the UI thread, and nulling the field
	 * lets later null checks skip the dialog.
	 */
	protected void dismissProgress() {
		try {
			new Thread(new Runnable() {
				public void run() {
					BaseSeaLogin2.this.runOnUiThread(new Runnable() {
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					});
				}
			}).start();
		} catch (Exception ex) {
		}
	}
	/**
	 * Asks the backend to send a reset mail; both success and error end in a plain dialog, and no
	 * progress is shown.
	 */
	protected void forgotpass(final Activity act, final String email) {

		M6_LoginRequest.ForgetPassword(act, email.trim(), new M6_ForgetPasswordListner() {

			@Override
			public void onSuccess() {
				final MessageDialog dialog = new MessageDialog(act, false, false);
				dialog.setText(getResources().getString(R.string.mto_txtmsg_resetpassword, email.trim()));
				dialog.onOKbtnClick(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();

			}

			@Override
			public void onError(String Code, String Message) {
				final MessageDialog dialog = new MessageDialog(act, false, false);
				dialog.setText(Message);
				dialog.onOKbtnClick(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

	}
	/**
	 * A cached "GU_VN" entry means a guest account exists on this device, so it is verified;
	 * otherwise a new guest account is requested.
	 */
	protected void loginGuest(final Activity act, final IForceRGAListener mListener) {
		if (M6_LoginRequest.checkKeyExist(act, "GU_VN")) {
			verifyuserIDGuest(act, mListener);
		} else {
			requestnewuserIDGuestLogin(act);
		}
	}

	/**
	 * A cached "ZL_VN" entry is verified; otherwise a fresh Zalo login runs in NORMAL_ZALO_LOGIN
	 * mode, so its errors show a plain message.
	 */
	protected void loginZalo(final Activity act) {

		if (M6_LoginRequest.checkKeyExist(act, "ZL_VN")) {
			showProgress();
			M6_LoginVerification.VerifyZaloLogin(act, new IZaloLoginListener() {
				String userName = "";

				@Override
				public void onComplete(final String userID, final String SessionID, final String oauthCode, final String socialID) {

					// The backend result alone has no display name, so the Zalo profile is fetched
					// before onSucessful runs.
					ZaloSDK.Instance.getProfile(act, new ZaloOpenAPICallback() {
						@Override
						public void onResult(JSONObject profile) {
							try {
								// onSucessful is reached only when the profile holds
								// result.displayName; a parse failure is swallowed.
								userName = profile.getJSONObject("result").getString("displayName");
								onSucessful(userID, userName, SessionID, "ZL_VN", oauthCode, "", "", socialID);
							} catch (JSONException e) {
							}
						}
					});

				}

				@Override
				public void onError(String message, String Code) {
					dismissProgress();
					LogIUtils.sendLogLoginFail("ZL_VN", act, Code, message, "");

					final MessageDialog dialog = new MessageDialog(act, false, false);
					dialog.setText(message);
					dialog.onOKbtnClick(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		} else {
			requestnewLoginZalo(act, M6_LoginConstants.NORMAL_ZALO_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a RESULT_OK return for RECOVERABLE_REQUEST_CODE carries an auth token;
		// cbServerAuthCode must be set before that request returns.
		if (requestCode == RECOVERABLE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				final String idtoken = intent.getExtras().getString("authtoken");
				try {
					if (!TextUtils.isEmpty(idtoken)) {
						getserverauthcode_flag = false;
						ShareReference.set(BaseSeaLogin2.this, idtoken, ServerAuthCode_Key);
						cbServerAuthCode.onCompleted(idtoken);
					}

				} catch (Exception e) {
					getserverauthcode_flag = false;
					cbServerAuthCode.onCompleted(idtoken);
				}

			}
		}
		// Every result is forwarded, whatever the request code, so the Facebook SDK can match its
		// own login requests and call the callback from initFBSDK.
		callbackManager.onActivityResult(requestCode, resultCode, intent);

	}

	/**
	 * Order matters: the SDK is initialised before the callback manager is created, and the
	 * manager must exist before initFBSDK registers with it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		this.callbackManager = CallbackManager.Factory.create();
		progressDialog = new LoadingDialog(BaseSeaLogin2.this, false, false);
		initFBSDK();
		// Defaults the result to cancelled so a caller sees RESULT_CANCELED if the activity closes
		// without a login.
		setResult(RESULT_CANCELED);
		try {
			Log.d(Constants.VNG_LOGTAG, "=====Facebook Log Tracking has already sent=====");
			AppEventsLogger.activateApp(this);

		} catch (Exception e) {
			Log.d(Constants.VNG_LOGTAG, "=====Facebook Log Tracking - ERROR=====" + e.getMessage());
		}

		try {
			Log.d(Constants.VNG_LOGTAG, "=====Google Conversion has already sent=====");
			// Conversion id and label come from Utilities.retrieveKey; any failure is only logged
			// and does not stop onCreate.
			AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
					Utilities.retrieveKey(getApplicationContext(), "conversion_id"),
					Utilities.retrieveKey(getApplicationContext(), "mto_label"), "0", true);
		} catch (Exception e) {
			Log.d(Constants.VNG_LOGTAG, "=====Google Conversion - ERROR=====" + e.getMessage());
		}

		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Hides a dialog left open when the user returns, for example after an external login
		// screen; the field is not set to null here.
		if (progressDialog != null)
			progressDialog.dismiss();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Common end of every login flow: it records tracking data and the session, posts tracking
	 * through a hidden WebView, then asks the server about a promotion. Observers are notified and
	 * the activity finishes in every outcome except a promotion page, where that waits until the
	 * promotion is cancelled.
	 */
	protected void onSucessful(final String userID, final String userName, final String sessionID,
			final String type, final String accessToken, final String token_expirationtime, String ggauth, String SocialID) {
		Log.d(Constants.VNG_LOGTAG, "onSucessful");
		// Tracking and channel storage failures are caught and logged so that they never stop the
		// session from being stored below.
		try {
			LogIUtils.sendLog(userID, type, this, false);
			LogIUtils.sendAFRegistration(this);
			FileUtils.storeLastestSocial(this, type, sessionID, userID, type);
			M6_LoginConstants.set(BaseSeaLogin2.this, type, M6_LoginConstants.NEWEST_LOGIN_CHANNEL);
			ShareReference.set(BaseSeaLogin2.this, userID, "MTO_TRACKING_UID");
			ShareReference.set(BaseSeaLogin2.this, type, "MTO_TRACKING_SOCIALTYPE");
		} catch (Exception e) {
			System.out.println("Error in sendlog: " + e.getMessage());
			Log.d(Constants.VNG_LOGTAG, e.getMessage() + "");
		}
		// session and user id are stored with each char shifted by 256
		char[] s = sessionID.toCharArray();
		// Adds 256 to each char code, for example 'A' at 65 becomes 321, and userID gets the same
		// treatment below.
		for (int i = 0; i < s.length; i++)
			s[i] += 256;
		String sz = new String(s);

		char[] useID = userID.toCharArray();
		for (int i = 0; i < useID.length; i++)
			useID[i] += 256;
		String newUserID = new String(useID);

		// A false return from storeSes leads to one more attempt with the same values.
		if (!ShareReference.storeSes(BaseSeaLogin2.this, sz, newUserID))
			ShareReference.storeSes(BaseSeaLogin2.this, sz, newUserID);
		// Marks this channel type as logged in with "1" in the session store.
		ShareReference.storeSes(BaseSeaLogin2.this, "1", type);

		// The WebView is never attached to a layout; it exists only to send the tracking POST and
		// follow its loads.
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient(){
			// These counters belong to this client instance and so to this one login.
			int retryCount = 0;
			int MAX_RETRIES = 5;
			String lastFailingUrl = "";
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only connection errors are retried: the same failing URL increments the count, a
				// different URL restarts it at 1, and after 5 reloads the sixth failure gives up.
				if(errorCode == WebViewClient.ERROR_CONNECT) {
					try {
						if (!TextUtils.isEmpty(lastFailingUrl) && lastFailingUrl.equals(failingUrl)) {
							retryCount++;
						} else {
							retryCount = 1;
						}
						if (retryCount <= MAX_RETRIES) {
							System.out.println("onReceivedError --> reload");
							view.reload();
						} else {
							System.out.println("Too many reload attempts. Giving up.");
						}
					} catch (Exception e) {

					}
				}
				// Updated for every error type, so a non-connection error on another URL resets
				// the count for the next connection error.
				lastFailingUrl = failingUrl;
			}
		});
		try {
			// Form body with installation id, package name and user id, posted to the URL from
			// Constants.getURL.
			byte[] postData = EncodingUtils.getBytes("do=Tracking.submitTracking&firstInstallTime="
					+ M6_Installation.id(BaseSeaLogin2.this) + "&package="
					+ getApplicationInfo().packageName + "&userID=" + userID, "BASE64");
			web.postUrl(Constants.getURL(BaseSeaLogin2.this), postData);
			web.clearHistory();
			WebViewDatabase.getInstance(getApplicationContext()).clearFormData();
		} catch (Exception ex) {
			Log.e("WebView", ex.getMessage());
			M6_Installation.id(BaseSeaLogin2.this);
		}
		try {
			// Links later AppsFlyer events to this user id; failures are ignored.
			AppsFlyerLib.getInstance().setCustomerUserId(userID);
		} catch (Exception ex) {
		}

		// request show Promotion Dialog
		final String country = ShareReference.get(getApplicationContext(), Constants.COUNTRY_LOGIN);
		RequestParams params = new RequestParams();
		params.put("do", "Popup.show");
		params.put("os", "android");
		params.put("lang", Utilities.getcurrentLang());
		params.put("userID", userID);

		params.put("package", getPackageName());
		// Popup query for this user; the first argument is the timeout that M6_HTTPModel applies.
		M6_HTTPModel.doPostWithTimeOut(5, Constants.getURL(BaseSeaLogin2.this), params, new M6_HTTPListener() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

				// A failed or timed-out popup request does not block login: observers are notified
				// and the activity finishes.
				dismissProgress();
				for (M6_LoginManager.OnLoginListener listener : M6_LoginManager.observers)
					listener.onLoginSuccessful(userID, userName, sessionID, type, country,
							accessToken, token_expirationtime, ggauth, SocialID);
				BaseSeaLogin2.this.finish();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissProgress();
				String data = new String(responseBody);
				try {
					JSONObject json = new JSONObject(data);
					// Both "show" and "notify" must be present; a missing field throws and takes
					// the catch path below.
					String show = json.getString("show");
					String url = json.getString("notify");
					if (show.equals("true")) {
						// In this branch observers are notified only when the promotion calls
						// onCancel, which then finishes the activity.
						promotionListener = new M6_PromotionListener() {
							@Override
							public void onCancel() {
								// Answers once: later pages that GrossPromotion shows only close.
								promotionListener = null;
								for (M6_LoginManager.OnLoginListener listener : M6_LoginManager.observers)
									listener.onLoginSuccessful(userID, userName, sessionID, type, country, accessToken, token_expirationtime, ggauth, SocialID);
								BaseSeaLogin2.this.finish();
							}
						};
						try {
							GrossPromotion.show(BaseSeaLogin2.this, url);
						} catch (Exception e) {
							Log.e("ERROR IN SHOW PROMOTION", e.getMessage());
						}
					} else {
						for (M6_LoginManager.OnLoginListener listener : M6_LoginManager.observers) {
							listener.onLoginSuccessful(userID, userName, sessionID, type,
								country, accessToken, token_expirationtime, ggauth, SocialID);
						}
						BaseSeaLogin2.this.finish();
					}
				} catch (Exception e) {
					// An unreadable popup response counts as no promotion: observers are notified,
					// the activity finishes, and "pmShow" is stored as "false".
					for (M6_LoginManager.OnLoginListener listener : M6_LoginManager.observers) {
						listener.onLoginSuccessful(userID, userName, sessionID, type, country,
									accessToken, token_expirationtime, ggauth, SocialID);
					}
					BaseSeaLogin2.this.finish();
					ShareReference.storeSes(BaseSeaLogin2.this, "false", "pmShow");
				}
			}
		});

	}

	/**
	 * Chooses the Facebook path from the SDK's current token: with no token it resets the SDK and
	 * starts a fresh login; with an expired token it logs in again; with a valid token it skips
	 * the dialog and goes straight to the backend.
	 */
	protected void processFBLogin() {

		if (isNetworkAvailable()) {

			try {
				// With no token the callback manager is recreated, so initFBSDK must run again
				// before login to register on the new instance.
				if (AccessToken.getCurrentAccessToken() == null) {
					FacebookSdk.sdkInitialize(this);
					LoginManager.getInstance().logOut();
					this.callbackManager = CallbackManager.Factory.create();
					initFBSDK();
					LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
				} else if (AccessToken.getCurrentAccessToken().isExpired()) {
					initFBSDK();
					LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
				} else {
					// A cached "FB_VN" entry is verified; otherwise a backend session is requested
					// with the current token.
					boolean isExistFBCache = M6_LoginRequest.checkKeyExist(this, "FB_VN");
					final String FBSocialID;
					if (isExistFBCache) {
						System.out.println("FacebookResone: Success");
						if (TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getUserId())) {
							FBSocialID = "";
						} else
							FBSocialID = AccessToken.getCurrentAccessToken().getUserId();
						try {
							requestToken4Business();
							showProgress();
							M6_LoginVerification.VerifyFBLogin(this, new IFBLoginListener() {
								@Override
								public void onError(String message, String Code) {
									dismissProgress();
									LogIUtils.sendLogLoginFail("FB_VN", BaseSeaLogin2.this, Code, message, "");
									showMessage(BaseSeaLogin2.this, message, Code);
								}

								@Override
								public void onSuccess(String userID, String sessionID) {
									// The valid-token path never fetches the profile, so the user
									// name and token fields reach onSucessful as empty strings.
									onSucessful(userID, "", sessionID, "FB_VN",
											"", "","",FBSocialID);
								}
							});

						} catch (Exception e) {
							dismissProgress();
							LogIUtils.sendLogLoginFail("FB_VN", BaseSeaLogin2.this, "-9002", e.getMessage(), "");
							final MessageDialog dialog = new MessageDialog(BaseSeaLogin2.this, false, false);
							dialog.onOKbtnClick(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.setButtonMessage("Retry");
							dialog.setText(getString(
									R.string.mto_login_with_facebook_failed, e.getMessage(), -9002));
							dialog.show();
						}

					} else {

						if (TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getUserId())) {
							FBSocialID = "";
						} else
							FBSocialID = AccessToken.getCurrentAccessToken().getUserId();
						showProgress();
						M6_LoginRequest.requestFBLogin(this, FBSocialID, AccessToken.getCurrentAccessToken().getToken(),
								new IFBLoginListener() {
							@Override
							public void onError(String message, String Code) {
								dismissProgress();
								LogIUtils.sendLogLoginFail("FB_VN", BaseSeaLogin2.this, Code, message, "");
								showMessage(BaseSeaLogin2.this, message, Code);
							}

							@Override
							public void onSuccess(String userID, String sessionID) {
								onSucessful(userID, "", sessionID, "FB_VN",
										"", "", "", FBSocialID);
							}
						});
					}

				}
			} catch (Exception e) {
				// Any exception while checking the token falls back to the interactive login
				// dialog.
				dismissProgress();
				initFBSDK();
				LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
			}

		} else {
			// Without a network only an information dialog appears; its Retry button just closes
			// it.
			dismissProgress();
			final MessageDialog dialog = new MessageDialog(this, false, false);
			dialog.onOKbtnClick(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setButtonMessage("Retry");
			dialog.setText(getString(R.string.mto_payment_network_poor));
			dialog.show();
		}
	}

	/**
	 * Shows the shared dialog and then either marks a plain connect, when no pending result is
	 * held, or starts the held resolution with REQUEST_CODE_RESOLVE_ERR.
	 */
	protected void processGGLogin() {
		if (isNetworkAvailable()) {
			progressDialog.show();
			if (mConnectionResult == null) {
				isGGLogout = false;
				System.out.println("connect 1");
			} else
				try {
					mConnectionResult.startResolutionForResult(BaseSeaLogin2.this, REQUEST_CODE_RESOLVE_ERR);
					System.out.println("connect 2");
				} catch (IntentSender.SendIntentException e) {
					// Clearing the result makes the next call take the plain connect branch.
					mConnectionResult = null;
					System.out.println("connect 3");
				}
		} else {
			final MessageDialog dialog = new MessageDialog(this, false, false);
			dialog.onOKbtnClick(new View.OnClickListener() {
				public void onClick(View v) {
					// Retry reruns the whole check, so it loops until a network is found or the
					// user stops.
					processGGLogin();
					dialog.dismiss();
				}
			});
			dialog.setButtonMessage("Retry");
			dialog.setText(getString(R.string.mto_payment_network_poor));
			dialog.show();

		}
	}

	/**
	 * Bare Zalo login: no progress, no profile lookup and no failure log; the user name reaches
	 * onSucessful empty.
	 */
	protected void requestnewLoginZalo(final Activity act) {

		M6_LoginRequest.ZaloLogin(act, new IZaloLoginListener() {
			@Override
			public void onComplete(final String userID, final String SessionID, String oauthCode, String socialID) {
				onSucessful(userID, "", SessionID, "ZL_VN", oauthCode, "", "", socialID);

			}

			@Override
			public void onError(String message, String Code) {

				showMessage(act, message, Code);
			}
		});
	}

	/**
	 * Zalo login whose error handling depends on TypeLogin: DIRECT_ZALO_LOGIN sends the user back
	 * to the login UI after the message, and NORMAL_ZALO_LOGIN shows the backend message.
	 */
	protected void requestnewLoginZalo(final Activity act, final String TypeLogin) {

		showProgress();
		M6_LoginRequest.ZaloLogin(act, new IZaloLoginListener() {
			String userName = "";

			@Override
			public void onComplete(final String userID, final String SessionID, final String oauthCode, final String socialID) {


				ZaloSDK.Instance.getProfile(act, new ZaloOpenAPICallback() {
					@Override
					public void onResult(JSONObject profile) {
						try {
							userName = profile.getJSONObject("result").getString("displayName");
							onSucessful(userID, userName, SessionID, "ZL_VN", oauthCode, "", "", socialID);
						} catch (JSONException e) {
							Log.e("ZDK", e.getMessage());
						}
					}
				});

			}

			@Override
			public void onError(String message, String Code) {
				dismissProgress();
				LogIUtils.sendLogLoginFail("ZL_VN", act, Code, message, "");

				// Any other TypeLogin value only hides the progress and logs the failure.
				switch (TypeLogin) {
					case M6_LoginConstants.DIRECT_ZALO_LOGIN: {
						showMessageForceLogin(act, getResources().getString(R.string.mto_mgs_cancel_zalo_login), "-1");
						break;
					}
					case M6_LoginConstants.NORMAL_ZALO_LOGIN: {
						showMessage(act, message, Code);
						break;
					}
				}

			}
		});
	}

	protected void showPopUp(final Activity act, String message, String Code) {
		final MessageDialog dialog = new MessageDialog(act, false, false);
		dialog.setText(message);
		dialog.onOKbtnClick(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Safe to call from a background callback: a new dialog is built on the UI thread each time,
	 * and an open one is closed first so that only one shows.
	 */
	protected void showProgress() {
		try {
			new Thread(new Runnable() {
				public void run() {
					BaseSeaLogin2.this.runOnUiThread(new Runnable() {
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							progressDialog = new LoadingDialog(BaseSeaLogin2.this, false, false);
							progressDialog.show();
						}
					});
				}
			}).start();
		} catch (Exception e) {
		}
	}

	/**
	 * Same as showProgress, but the dialog is built on the given activity with the extra
	 * constructor argument 1.
	 */
	protected void showProgressAuthenticate(final Activity act) {
		try {

			new Thread(new Runnable() {
				public void run() {
					BaseSeaLogin2.this.runOnUiThread(new Runnable() {
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							progressDialog = new LoadingDialog(act, false, false, 1);
							progressDialog.show();
						}
					});
				}
			}).start();
		} catch (Exception e) {
		}
	}

	public static interface GG_ID_TOKEN_CALLBACK {
		public void onCompleted(String userID, String authcode);
	}

	/**
	 * Receives the token that onActivityResult reads for RECOVERABLE_REQUEST_CODE.
	 */
	public static interface GG_SERVER_AUTHCODE {
		public void onCompleted(String authcode);
	}

	public static interface GG_ID_TOKENINFO_CALLBACK {
		public void onCompleted(final String AccsessToken);
	}

	GG_ID_TOKEN_CALLBACK cb;
	/**
	 * Called from onActivityResult, so it must be assigned before the token request is started.
	 */
	GG_SERVER_AUTHCODE cbServerAuthCode;
	GG_ID_TOKENINFO_CALLBACK cbinfo;
}
