/*
 * Runs a game SDK's login entry point and its social extras. initSDK fills shared static state:
 * the current activity, provider maps, sender id, push registration, network policy and install
 * logs. mainLogin then uses Notification to fetch or reuse a bootstrap reply, caches its notice
 * and ban sections, and shows any notice. checkBan then either blocks a banned user or opens the
 * screen for the login type. Login results go to the static observers list. Facebook friend lists,
 * profiles, invites and shares, Zalo login and an expandable event button overlay use the same
 * static activity, so init or initSDK has to run before the rest.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.DownloadDialog;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.M6_ErrorCode;
import com.android.m6.guestlogin.helper.NotifyDialog;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.listener.M6_CancelListener;
import com.android.m6.guestlogin.listener.M6_FBFriendListCompleted;
import com.android.m6.guestlogin.listener.M6_FBInviteTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBProfileCompleted;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBTaskCompleted;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_PromotionListener;
import com.android.m6.guestlogin.listener.M6_TaskCompleted;
import com.android.m6.guestlogin.listener.M6_ZaloLoginCompleted;
import com.android.m6.guestlogin.listener.M6_ZaloTaskCompleted;
import com.android.m6.guestlogin.model.Item;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.ui.CustomerSupport;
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
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.karumi.expandableselector.ExpandableItem;
import com.karumi.expandableselector.ExpandableSelector;
import com.karumi.expandableselector.ExpandableSelectorListener;
import com.karumi.expandableselector.OnExpandableItemClickListener;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;
import com.quadeno.mb.sdk.pushlocal.JSONParser;
import com.quadeno.mb.sdk.pushlocal.LocalPushData;
import com.quadeno.mb.sdk.pushlocal.NotifyTimerConvert;
import com.quadeno.mb.sdk.pushlocal.SetAlarmNextNotify;
import com.ralravel.zalo.zalosdk.core.log.Log;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.eventbutton.Globals;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;
import vn.com.quadeno.social.ZLSocialManagement;

/**
 * Extends an activity class, but getActive returns the instance made by init or initSDK. Most
 * members work through the static act set by init, initSDK and mainLogin, not through this
 * instance.
 */
public class M6_LoginManager extends BaseActivity {
	private static Activity act = null;
	/**
	 * Built from the Zalo SDK version plus a fixed SDK build tag; initSDK logs it and mainLogin
	 * prints it.
	 */
	public static final String VERSION = ZaloSDK.Instance.getVersion() + "_"
			+ "1.4.0-IABOnly-K" + "_" + "180709";
	private static final String classname = "M6_LoginManager";
	/**
	 * Provider codes: initSDK maps uppercase provider names to them in mapZaloLogin and numbers
	 * each one in mapNumber.
	 */
	private static final String GUEST = "GU_ZL";
	private static final String ZALO = "ZL";
	private static final String FACEBOOK = "FB";
	private static final String ZINGME = "ZM";
	private static final String GOOGLE = "GG";
	/**
	 * Storage key for the cached notice section of the bootstrap reply; Notification stamps that
	 * section with CreatedDate and checkNotifyAtLocal reads it back.
	 */
	private static final String NOTIFY = new StringBuilder("4450544b2e").append("4e4f54494659").toString();
	/**
	 * Storage key for the cached ban section that checkBan reads; cleanBootstrap deletes it
	 * together with the notice key.
	 */
	private static final String BAN = "4450544b2e" + "42414e";
	/**
	 * Key under which checkBan stores GU_COUNTER_POLICY, and only when reading a banned record
	 * throws a JSON error.
	 */
	private static final String GU_c = "GU_c";
	private static final String GU_COUNTER_POLICY = "4";
	private static final String AgeValidation = "mto_AgeValidation";

	public static final int DEVELOPMENT_ENVIRONMENT = 0;
	public static final int PRODUCTION_ENVIRONMENT = 1;
	private static int mEnv = DEVELOPMENT_ENVIRONMENT;
	/**
	 * Singleton slot returned by getActive: init always replaces it, while initSDK fills it only
	 * when it is empty.
	 */
	private static M6_LoginManager mLoginManager = null;
	public static final int REQUEST_CODE_LOGIN = 1991;

	/**
	 * Login types for mainLogin and checkBan. 1 and 2 open the auto-login screen, 3 and 4 open
	 * nothing, and any other value, including DEFAULT_SHOWLOGIN, opens the main login form.
	 */
	public static final int DEFAULT_CHANNEL = 1;
	public static final int DEFAULT_ZALO_CHANNEL = 2;
	public static final int DEFAULT_ZINGID_CHANNEL = 3; 
	public static final int DEFAULT_FACEBOOK_CHANNEL = 4; 
	public static final int DEFAULT_GOOGLE_CHANNEL = 5;
	/**
	 * Has the same value, 4, as DEFAULT_FACEBOOK_CHANNEL, so checkBan handles both alike and
	 * starts no screen for them.
	 */
	public static final int DEFAULT_GUESS_CHANNEL 	= 4;
	public static final int DEFAULT_SHOWLOGIN = 0;
	/**
	 * Refilled by initSDK on every call; repeated puts leave one entry per key.
	 */
	private static HashMap<String,String> mapZaloLogin = new HashMap<String,String>();
	/**
	 * Number for each provider code; plain "GU" gets 1 and GU_ZL gets 6, so the two are told
	 * apart.
	 */
	private static HashMap<String, Integer> mapNumber = new HashMap<String,Integer>();

	// FOR NOTIFYING
	public static M6_CancelListener notifyListener;

	/**
	 * Callback for Logout, called after the Zalo session and cached login data are cleared.
	 */
	public interface M6_LogoutListener {
		void onComplete();
	}
	
	/**
	 * Set by ZaloLogin; the same object is also handed to ZLSocialManagement so the login screen
	 * can report back.
	 */
	public static M6_ZaloTaskCompleted zalotaskcompleted;
	public static M6_PromotionListener promotionListener;
	/**
	 * Push sender id that initSDK reads from the stored keys; getRegId registers with it and
	 * AppsFlyer receives it as the project number.
	 */
	private static String sender_id = "";

	/**
	 * Observer contract for login outcomes; loginSucessed and logincallbackfail pass each result
	 * to every listener in observers.
	 */
	public interface OnLoginListener {
		void onLoginSuccessful(String displayName, String accessToken,
				String accessTokenly, String Id, String imeiDevice,
				String age, String displayAddress, String displayIpDevice,
				String providerID);

		void onLoginCanceled();

		void onLoginFailed(int code, String errorCode);
	}
	
	/**
	 * Opens M6_CustomFBActivity and then installs fbtaskcompleted, which hands the friend list on
	 * to listener. The assignment runs in the same call right after startActivity, before the new
	 * activity is created.
	 */
	public static void FBFriendList(final Activity act, final M6_FBTaskCompleted listener) {
		final Intent i = new Intent(act, M6_CustomFBActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.startActivity(i);
		fbtaskcompleted = new M6_FBFriendListCompleted() {

			@Override
			public void onSuccess(JSONArray data) {
				System.out.println("JSONArray: " + data.toString());
				listener.onComplete(data);
			}
		};
	}
	
	/**
	 * Static hooks set by FBFriendList and GetFBProfile. A new call replaces the previous hook, so
	 * only the latest listener can be reached through it.
	 */
	public static M6_FBFriendListCompleted fbtaskcompleted = null;
	public static M6_FBProfileCompleted fbgetprofilecompleted = null;
	
	/**
	 * Asks the Graph API for the current user's friends, limited to the picture and name fields.
	 * The request runs asynchronously on the token the Facebook SDK already holds; the act
	 * argument is not used.
	 */
	public static void FBGetFriendList(Activity act, final M6_FBTaskCompleted listener){
		GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                    	// A null array is passed on too, so listeners have to handle null.
                    	if (jsonArray == null) {
                			listener.onComplete(jsonArray);
						}else{
                        System.out.println("facebook friendlist = " + jsonArray.toString());
                        listener.onComplete(jsonArray);
                		}
                    }

                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture,name");

        request.setParameters(parameters);
        request.executeAsync();
	}
	
	/**
	 * Same pattern as FBFriendList: the IS_PROFILEGETTING extra marks the request, and the profile
	 * object comes back through fbgetprofilecompleted.
	 */
	public static void GetFBProfile(Activity act, final M6_TaskCompleted listener){
		Intent i = new Intent(act, M6_CustomFBActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra(Constants.IS_PROFILEGETTING, Constants.IS_PROFILEGETTING);
		act.startActivity(i);
		fbgetprofilecompleted = new M6_FBProfileCompleted() {
			@Override
			public void onSuccess(JSONObject data) {
				System.out.println("Data: " + data.toString());
				listener.onSuccess(data);
			}
		};
	}
	
	/**
	 * Shows a Facebook game request dialog with title as its message, and creates a fresh
	 * sCallbackManager on every call. An exception while building or showing the dialog is only
	 * printed, and listener hears nothing about it.
	 */
	public static void InviteFriendFB(Activity act, String title, final M6_FBInviteTaskCompleted listener) {
		try{
			FacebookSdk.sdkInitialize(act.getApplicationContext());
			sCallbackManager = CallbackManager.Factory.create();
			requestDialog = new GameRequestDialog(act);
			requestDialog.registerCallback(sCallbackManager,
					new FacebookCallback<GameRequestDialog.Result>() {
						@Override
						public void onCancel() {
							listener.onCancel();
							System.out.println("Invite fb error");
						}

						@Override
						public void onError(FacebookException error) {
							listener.onError(error);
							System.out.println("Invite error");
						}

						@Override
						public void onSuccess(GameRequestDialog.Result result) {
							String id = result.getRequestId();
							System.out.println("Invite fb successfully");
							listener.onSuccess(result);
							
						}
					});

			GameRequestContent content = new GameRequestContent.Builder()
					.setMessage(title).build();
			requestDialog.show(content);
		}catch(Exception ex){
			System.out.println("Error in invite friend facebook: " + ex.getMessage());
		}
	}
	
	/**
	 * Static Facebook and push handles: invites and feed shares replace sCallbackManager, and
	 * photo shares replace callbackManagerphoto.
	 */
	static GameRequestDialog requestDialog;
	public static CallbackManager sCallbackManager;
	static GoogleCloudMessaging gcm;
	public static CallbackManager callbackManagerphoto;
	private static LoginManager manager;

	/**
	 * Package id that ShowAlertDialog opens in the store.
	 */
	private static final String appPackageName = "com.ralravel.zalo";

	/**
	 * Tracks a deeplink_open event carrying the game id when the launching intent's URI scheme
	 * equals the app package name, ignoring case. A launch without data throws at getScheme, and
	 * the catch logs it.
	 */
	private static void SendAppLink(Activity act) {
		try {
			Uri data = act.getIntent().getData();
			String packageName = act.getApplicationContext().getPackageName();
			if (packageName.equalsIgnoreCase(data.getScheme())) {
				Map<String, Object> eventValue = new HashMap<String, Object>();
	            eventValue.put("deeplink_open",
	            		Constants.GAMEID(act));
	            AppsFlyerLib.getInstance().trackEvent(act, "deeplink_open", eventValue);
	            AppsFlyerLib.getInstance().startTracking(act.getApplication(), "deeplink_open");
	            System.out.println("Sending AF log with deeplink_open event!");
			}
		} catch (Exception ex) {
			Log.e(Constants.VNG_LOGTAG, "AF_DeepLink: " + ex.getMessage());
		}
	}
	
	public static M6_LoginManager getActive() {
		return mLoginManager;
	}

	public Activity getActivity() {
		return act;
	}

	public String getSenderID() {
		return sender_id;
	}

	private static int network_checker = 0;
	private static LoadingDialog loading = null;

	/**
	 * Sets up in this order: provider maps, app info, tracking keys, game version, deep-link
	 * tracking, configuration, singleton and act, sender id, push registration, network policy,
	 * install logs. A failure in the first block is logged and the remaining steps still run.
	 */
	@SuppressWarnings("deprecation")
	public static void initSDK(Activity act, int mEnv, String game_version){
		try {
			loading = new LoadingDialog(act, false,false);
			mapZaloLogin.put("ZALO", ZALO);
			mapZaloLogin.put("GOOGLE", GOOGLE);
			mapZaloLogin.put("FACEBOOK", FACEBOOK);
			mapZaloLogin.put("ZINGME", ZINGME);
			mapZaloLogin.put("GUEST", GUEST);
			mapNumber.put("GU", 1);
			mapNumber.put(FACEBOOK, 2);
			mapNumber.put(ZALO, 3);
			mapNumber.put(ZINGME, 4);
			mapNumber.put(GOOGLE, 5);
			mapNumber.put(GUEST, 6);
			//get data static app info
			Globals.getInstance().setData(act);
			
			Log.d(Constants.VNG_LOGTAG, "SDK Version: " + M6_LoginManager.VERSION + " <<===>> Appsflyer version: " + AppsFlyerLib.getInstance().getSdkVersion());
			
			// Clears the tracking uid and social type at startup; checkBan clears them again
			// before it routes a user who is not banned.
			FileUtils.set(act, null, "MTO_TRACKING_UID");
			FileUtils.set(act, null, "MTO_TRACKING_SOCIALTYPE");
			//Set game version data
			ShareReference.set(act, game_version, Constants.GAME_VERSION);
			
			SendAppLink(act);
			
			Log.d(Constants.VNG_LOGTAG, "GameVersion: " + game_version);
			
		} catch (Exception e) {
			Log.e(Constants.VNG_LOGTAG, e.getMessage());
		}
		
        // Sits outside the try, so an exception from here is not caught in this method.
        Utilities.readConfiguration(act);

		// init() stores an instance before it calls initSDK; a direct call creates it here. The
		// setup below runs on each call.
		if (mLoginManager == null) {
			mLoginManager = new M6_LoginManager();
		}
		// act has to be set before getRegId, which reads it on a background thread.
		M6_LoginManager.act = act;
		M6_LoginManager.mEnv = mEnv;
		
		// get sender_id
		sender_id = LogIUtils.retrieveKey(act,"sender_id");
		
		Log.d(Constants.VNG_LOGTAG, "Sender_ID: " + sender_id);
		// registry with google cloud service
		try {
			// getRegId only starts a background task, and that task logs any registration failure
			// itself.
			getRegId();
		} catch (Exception ex) {
		}
		// send device token
		LogIUtils.sendDeviceToken(act);

		// network check policy fetch to sharedpreference
		try {
			// The policy is a millisecond count stored as text. Values under 120000 are raised to
			// 300000, and null or non-numeric text gives 0. For example "60000" becomes 300000,
			// "180000" stays as it is, and "abc" gives 0.
			network_checker = Integer.parseInt(FileUtils.getSes(act,
					LogIUtils.INTERNAL_CHECK_NETWORK_CONNECTION_POLICY_STR));
			if (network_checker < 120000) {
				network_checker = 300000;
			}

		} catch (NumberFormatException ex) {
			network_checker = 0;
		}

		// Declare Async network check
		networkCheckTimer = new CountDownTimer(Long.MAX_VALUE, network_checker) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				System.out.println("finished");
			}
		}.start();

		networkCheckTimer.cancel();
		// inspect sender ID
		if (sender_id == null || sender_id.equals("")|| sender_id.equals("null")) {
			// An empty id, or the literal text "null", is reported as missing by both a log entry
			// and an on-screen warning, and initialisation continues.
			Debug.error(M6_ErrorCode.getErrorMessage(M6_ErrorCode.ERROR_MISSING_SENDER_ID));
			Debug.showWarningMgs(M6_LoginManager.act, M6_ErrorCode.getErrorMessage(M6_ErrorCode.ERROR_MISSING_SENDER_ID));
		}
		else
		{
			try {
				// AppsFlyer is given the sender id as its GCM project number.
				AppsFlyerLib.getInstance().setGCMProjectNumber(sender_id);
			} catch (Exception e) {
				Log.e("AF uninstall gcm setting error: " + e.getMessage());
			}
		}
		// Send open-app and install logs
		LogIUtils.sendLogOpenApp(act);
		LogIUtils.sendAFInstallation(act);
	}
	
	/**
	 * Always creates a new singleton. On API 23 and up it asks for runtime permissions first, and
	 * initSDK runs whether that request completes or is cancelled, so setup does not depend on the
	 * user's answer.
	 */
	public static M6_LoginManager init(final Activity act, final int mEnv, final String game_version) {

		// Set before the permission request so that anything running before initSDK already sees
		// the caller's activity.
		M6_LoginManager.act = act;

		// inspect singleton
		mLoginManager = new M6_LoginManager();
		
		// Check only for Marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	ExecuteRequestRuntime(act, new IRequestPermisionListener() {

				@Override
				public void onCompleted(boolean result) {
					initSDK(act, mEnv, game_version);
				}

				@Override
				public void onCancel() {
					initSDK(act, mEnv, game_version);
				}
			});

        } else {
        	initSDK(act, mEnv, game_version);
        }

		return mLoginManager;
	}
	

	/**
	 * Registers with GCM on a background thread using sender_id and stores the token under GCM_ID.
	 * gcm is created once and then reused; failures are only logged, and the empty result is
	 * ignored.
	 */
	public static void getRegId() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(act);
					}
					String msg = gcm.register(sender_id);
					FileUtils.storeSes(act,msg,"GCM_ID");
					System.out.println("Got device token");
					Log.d(Constants.VNG_LOGTAG, "DEVICE_TOKEN: " + msg);
				} catch (Exception ex) {
					System.out.println("GetDeviceToken: " + ex.getMessage());
					Log.d(Constants.VNG_LOGTAG, "CANNOT GETDEVICE_TOKEN: " + ex.getMessage());
				}
				return "";
			}
			@Override
			protected void onPostExecute(String regId) {
			}
		}.execute(null, null, null);

	}


	/**
	 * Shows a native photo share dialog with a single captioned image; its callback is registered
	 * on callbackManagerphoto, which the public overload creates before calling this.
	 */
	private static void sharePhotoToFacebook(final Activity activity, Bitmap image, String desc) {	
		SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(image)
				.setCaption(desc).build();
		final SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
				.addPhoto(sharePhoto).build();

		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.show(sharePhotoContent, ShareDialog.Mode.NATIVE);

		shareDialog.registerCallback(callbackManagerphoto,
				new FacebookCallback<ShareDialog.Result>() {

					@Override
					public void onCancel() {
						System.out.println("Cancel");
					}

					@Override
					public void onError(FacebookException error) {
						System.out.println("error:" + error);
					}

					@Override
					public void onSuccess(ShareDialog.Result arg0) {
						System.out.println("Success");
					}
				});
	}
	
	
	/**
	 * Gets notice and ban data before login. When both are cached, it refreshes the cache in the
	 * background and checks the stored notice's age 1.5 s later. More than 2 s means the refresh
	 * has not written yet, so it fetches again before checkNotifyAtLocal; otherwise it uses the
	 * cache. With no cache, it fetches once, stores the data and goes on.
	 */
	private void Notification(int logintype) {
		System.out.println("Starting Notification");
		showProgress(act);
		if (FileUtils.checkKeyExist(act, NOTIFY) && FileUtils.checkKeyExist(act, BAN)) {
				System.out.println("Run in cache");
				//Check timer to compare with current time
				getBootstrap(logintype, new M6_TaskCompleted() {
					
					@Override
					public void onSuccess(JSONObject data) {
						try {
							JSONObject objnotify = new JSONObject(data.getString("notify"));
							// Stamps the notice in whole seconds so the delayed check can tell a
							// fresh write from an older one.
							objnotify.put("CreatedDate", System.currentTimeMillis()/1000);
							JSONObject objban = new JSONObject(data.getString("bann"));
							FileUtils.set(act, objnotify.toString(),	NOTIFY);
							FileUtils.set(act, objban.toString(), BAN);
							System.out.println("Call API: done!");
						}
						catch(Exception ex){
							System.out.println("Error in getBootstrap: " + ex.getMessage());
							dismissProgress(act);
						}
						
					}
					
					@Override
					public void onFailure() {
						System.out.println("CleanBootstap");
						// A failed background refresh does not cancel the delayed check posted
						// below.
						cleanBootstrap();
						dismissProgress(act);
					}
				});
				// Runs on the main thread after 1500 ms, which gives the refresh above time to
				// store a new CreatedDate.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable()
				{
		            public void run() {
		            	long createdDate = 0;
		            	try {
							JSONObject oldNotify = new JSONObject(FileUtils.get(act, NOTIFY));
							// Age of the cached notice in seconds. A stamp of 1000 read at 1001.5
							// s gives 1001 - 1000 = 1, so the cache is used; a stamp of 900 gives
							// 101 and forces a new fetch. A JSON error leaves the age at 0.
							createdDate = System.currentTimeMillis()/1000 - Long.parseLong(oldNotify.getString("CreatedDate"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            	if (createdDate > 2) {
							System.out.println("..........> 2s");
							getBootstrap(logintype, new M6_TaskCompleted() {
								
								@Override
								public void onSuccess(JSONObject data) {
									checkNotifyAtLocal(logintype);
								}
								
								@Override
								public void onFailure() {
									dismissProgress(act);
									// Reported to every observer as code 400 with a fixed message.
									logincallbackfail(400, "Network Error. Please try it again!");
								}
							});
						}
						else{
								System.out.println("Get data in cache!");
								checkNotifyAtLocal(logintype);
						}
		            }
		    
		        }, 1500);
			}
		else{
			System.out.println("At first: Get data to store in cache");
			getBootstrap(logintype, new M6_TaskCompleted() {
				
				@Override
				public void onSuccess(JSONObject data) {
					try {
						JSONObject objnotify = new JSONObject(data.getString("notify"));
						objnotify.put("CreatedDate", System.currentTimeMillis()/1000);
						JSONObject objban = new JSONObject(data.getString("bann"));
						FileUtils.set(act, objnotify.toString(),	NOTIFY);
						FileUtils.set(act, objban.toString(), BAN);
						System.out.println("BAN DATA: " + objban.toString());
						// Continues only after both sections are stored, so checkNotifyAtLocal and
						// checkBan read the new values.
						checkNotifyAtLocal(logintype);
						
					}
					catch(Exception ex){
						System.out.println("Error in getBootstrap: " + ex.getMessage());
						dismissProgress(act);
					}
				}
				
				@Override
				public void onFailure() {
					dismissProgress(act);
					logincallbackfail(400, "Network Error. Please try it again!");
				}
			});
			
		}
	}

	/**
	 * Gives the code and message to every registered observer; with no observers, nobody hears
	 * about the failure.
	 */
	private void logincallbackfail(int errcode, String errmsg) {
		for (OnLoginListener observer : observers) {
			observer.onLoginFailed(errcode, "" + errmsg);
		}
	}
	
	/**
	 * Shows the photo dialog with a fixed caption and registers no callback, so the share result
	 * is not reported.
	 */
	public static void ShareFBDialog(Bitmap image, Activity act){
		ShareDialog shareDialog = new ShareDialog(act);
		SharePhoto photo = new SharePhoto.Builder().setBitmap(image).setCaption("Testing")
				.build();

		SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo)
				.build();
		shareDialog.show(content);
	}
	
	/**
	 * Shares a link with its title, description and image URL when the share dialog can show link
	 * content; otherwise it shows a toast. A new sCallbackManager carries the result to listener.
	 */
	public static void shareFacebookFeed(final Activity act, final String url,
			String caption, final String image_url, String desc, final M6_FBShareTaskCompleted listener) {
		FacebookSdk.sdkInitialize(act.getApplicationContext());
		ShareDialog shareDialog = new ShareDialog(act);
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(caption).setContentDescription(desc)
					.setContentUrl(Uri.parse(url))
					.setImageUrl(Uri.parse(image_url)).build();
			sCallbackManager = CallbackManager.Factory.create();
			shareDialog.registerCallback(sCallbackManager,	new FacebookCallback<Sharer.Result>() {

				@Override
				public void onCancel() {
					listener.onCancel();
				}

				@Override
				public void onError(FacebookException error) {
					listener.onError(error);
				}

				@Override
				public void onSuccess(Sharer.Result result) {
					listener.onSuccess(result);
				}
			});
			shareDialog.show(linkContent);
		} else {
			Toast.makeText(
					act,
					"Cannot use share function!Please update Facebook application.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Starts the Zalo login screen with issocial set to false and installs zalotaskcompleted. On
	 * cancel it shows a message on the stored act; on completion it passes uid and token to
	 * listener.
	 */
	public void ZaloLogin(final Activity act, final M6_ZaloLoginCompleted listener){
		Intent zalologinintent = new Intent(act, M6_ZaloLoginActivity.class);
		zalologinintent.putExtra("issocial", false);
		act.startActivity(zalologinintent);
		zalotaskcompleted = new M6_ZaloTaskCompleted() {
			
			@Override
			public void onCancel() {
				Debug.showMgs(M6_LoginManager.act, "Cancel");
			}
			
			@Override
			public void onComplete(long uid, String accessToken) {
				listener.onComplete(uid, accessToken);
			}
		};
		// The login screen answers a login without "isLogin" through ZLSocialManagement's listener.
		ZLSocialManagement.zalotaskcompleted = zalotaskcompleted;
	}

	/**
	 * Reports whether a package with this id is installed; getPackageInfo throws
	 * NameNotFoundException when it is not.
	 */
	private boolean appInstalledOrNot(Activity act, String uri) {
		PackageManager pm = act.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Offers to install the Zalo app. Yes opens its store page through a market URI and falls back
	 * to the web store page when no app handles that URI; no just closes the dialog.
	 */
	private void ShowAlertDialog(final Activity act) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder
                .setMessage(R.string.mgs_alertdialogZalo)
                .setPositiveButton(R.string.mgs_alertdialogZalo_yes,
                        new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								try {
									Intent i = new Intent(
											Intent.ACTION_VIEW);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.setData(Uri.parse("market://details?id="
											+ appPackageName));
									act.startActivity(i);
								} catch (ActivityNotFoundException anfe) {
									Intent i = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://play.google.com/store/apps/details?id="
													+ appPackageName));
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									act.startActivity(i);
								}
							}
						})
                .setNegativeButton(R.string.mgs_alertdialogZalo_no,
                        new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		builder.show();
	}

	CallbackManager callbackManager;
	/**
	 * Icon list behind eventButtonSelector; createButton builds it, and clicks empty and refill it
	 * in place.
	 */
	List<ExpandableItem> expandableItems;
	/**
	 * The single event button overlay; it is static, so showButton removes an existing one before
	 * adding the new one.
	 */
	private static ExpandableSelector eventButtonSelector;

	private static CountDownTimer networkCheckTimer = null;

	private boolean isCall = false;
	private boolean flagcompleted = false;
	
	/**
	 * Decodes the image before the permission login. The catch dismisses the loading dialog that
	 * initSDK creates, so it depends on initSDK having run.
	 */
	public static void sharePhotoToFacebook(final Activity act, String path,  final String desc) {
		FacebookSdk.sdkInitialize(act.getApplicationContext());
		callbackManagerphoto = CallbackManager.Factory.create();
		List<String> permissionNeeds = Arrays.asList("publish_actions");
		try {
			File file = new File(path);
			final Bitmap image = BitmapFactory.decodeFile(path);
			manager = LoginManager.getInstance();
			// Asks for publish_actions first. The image at path is shared only after that login
			// succeeds.
			manager.logInWithPublishPermissions(act, permissionNeeds);
			manager.registerCallback(callbackManagerphoto,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onCancel() {
							System.out.println("onCancel");
						}

						@Override
						public void onError(FacebookException error) {
							System.out.println("onError");
						}

						@Override
						public void onSuccess(LoginResult loginResult) {
							sharePhotoToFacebook(act, image, desc);
						}
					});
		} catch (Exception ex) {
			if (loading.isShowing())
				loading.dismiss();
			System.out.println("Exception Error: "	+ ex.getMessage());
		}
	}

	/**
	 * Asks the backend whether to show the event button for the last support user id. When show is
	 * "true", it builds lstbutton from a placeholder item followed by each entry whose own show is
	 * "true", then calls showButton. Request failures are ignored.
	 */
	public void VNGButtonShow(final Activity act, final int position) {
		// Button show

		RequestParams params = new RequestParams();
		params.put("do", "EventButton.show");
		params.put("os", "android");
		params.put("userID", FileUtils.getLastestSupport(act, "userId"));
		M6_HTTPModel.doPost(Constants.getURL(act), params,
				new M6_HTTPListener() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						isCall = true;
						String strResult = new String(responseBody);

						try {
							JSONObject json = new JSONObject(strResult);
							System.out.println(json);
							String show = json.getString("show");

							if (show.equalsIgnoreCase("true")) {
								lstbutton = new ArrayList<Item>();
								JSONArray data = json.getJSONArray("data");
								// Placeholder for the main toggle button. Collections.sort is
								// stable, so it stays first even when an entry also has index 0;
								// only a negative index would sort before it.
								lstbutton.add(new Item("", "", "", "0"));
								for (int i = 0; i < data.length(); i++) {
									JSONObject obj = data.getJSONObject(i);
									String show_btn = obj.getString("show");

									String timestamp = obj
											.getString("timestamp");
									String link = obj.getString("link");
									String index = obj.getString("index");
									if (show_btn.equalsIgnoreCase("true")) {
										lstbutton.add(new Item(show_btn,
												timestamp, link, index));

									}
								}

								if (json.getString("show").equals("true")) {
									showButton(act, position, lstbutton);
								}
								else
								{
									Debug.showWarningMgs(act, "VNG Event Button cannot display. Please contact to backend api for your configuration!");
								}

							}

						} catch (Exception ex) {
							System.out.println("Error: " + ex.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

				});
	}

	/**
	 * Position values for the event button; showButton places any other value at the bottom right.
	 */
	public static final int TOP_LEFT = 1;
	public static final int TOP_CENTER = 2;
	public static final int TOP_RIGHT = 3;
	public static final int RIGHT_CENTER = 4;
	public static final int BUTTOM_RIGHT = 5;
	public static final int BUTTOM_CENTER = 6;
	public static final int BUTTON_LEFT = 7;
	public static final int LEFT_CENTER = 8;
	
	/**
	 * Removes the overlay from its parent and drops the reference, so the next showButton starts
	 * fresh.
	 */
	public void VNGButtonHide(){
		if (eventButtonSelector != null) {
			((ViewGroup) eventButtonSelector.getParent()).removeView(eventButtonSelector);
			eventButtonSelector = null;
		}
	}

	private ArrayList<Item> lstbutton;

	/**
	 * Sorts the items by numeric index, sets their icons, replaces any existing overlay, anchors a
	 * new one at the chosen position and adds it over the activity content. Every index must parse
	 * as an integer, or the sort throws.
	 */
	private void showButton(final Activity mActivity, int position,
			final ArrayList<Item> listbutton) {

		System.out.println("Preparing for sorting buttons list");

		// sorting array
		Collections.sort(listbutton, new Comparator<Item>() {
			@Override
			public int compare(final Item object1, final Item object2) {
				// Compares indices as numbers, so "2", "10", "1" sort to 1, 2, 10 and not to the
				// text order 1, 10, 2.
				if (Integer.parseInt(object1.getIndex()) < Integer
						.parseInt(object2.getIndex())) {
					return -1;
				}
				if (Integer.parseInt(object1.getIndex()) > Integer
						.parseInt(object2.getIndex())) {
					return 1;
				}
				return 0;
			}
		});

		final ArrayList<Item> new_list_btn = loadImageResource(mActivity,
				listbutton);
		if (eventButtonSelector != null) {
			ViewGroup parent = (ViewGroup) eventButtonSelector.getParent();
			if (parent != null)
				parent.removeView(eventButtonSelector);
			eventButtonSelector = null;
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The selector gets the same gravity as the layout, with mode 1 for left and centre
		// positions and mode 2 for right positions.
		switch (position) {
		case TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			createButton(mActivity, new_list_btn, Gravity.LEFT | Gravity.TOP, 1);
			break;
		case TOP_CENTER:
			lp.gravity = Gravity.CENTER | Gravity.TOP;
			createButton(mActivity, new_list_btn,
					Gravity.CENTER | Gravity.TOP, 1);
			break;
		case TOP_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			createButton(mActivity, new_list_btn,
					Gravity.RIGHT | Gravity.TOP, 2);
			break;
		case RIGHT_CENTER:
			lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			createButton(mActivity, new_list_btn, Gravity.RIGHT
					| Gravity.CENTER_VERTICAL, 2);
			break;
		case BUTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			createButton(mActivity, new_list_btn, Gravity.RIGHT
					| Gravity.BOTTOM, 2);
			break;
		case BUTTOM_CENTER:
			lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
			createButton(mActivity, new_list_btn, Gravity.CENTER
					| Gravity.BOTTOM, 1);
			break;
		case BUTTON_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			createButton(mActivity, new_list_btn, Gravity.LEFT
					| Gravity.BOTTOM, 1);
			break;
		case LEFT_CENTER:
			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			createButton(mActivity, new_list_btn, Gravity.LEFT
					| Gravity.CENTER_VERTICAL, 1);
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			createButton(mActivity, new_list_btn, Gravity.RIGHT
					| Gravity.BOTTOM, 2);
			break;
		}
		
		// The overlay has to be added first so that its grandparent exists for the touch listener
		// below.
		mActivity.addContentView(eventButtonSelector, lp);
		
		((View) eventButtonSelector.getParent().getParent())
		.setOnTouchListener(new View.OnTouchListener() {

			// A touch down reaching the content container collapses an open menu; returning false
			// lets the touch carry on to the views underneath.
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (eventButtonSelector != null) {
						if (eventButtonSelector.isExpanded()) {
							eventButtonSelector
									.collapse();
						}
					}
				}
				return false;
			}
		});
		
	}

	private static boolean showButton = false;
	private static boolean redDot = false;
	private static String urlButton = "";


	/**
	 * Prefix of the storage key for each item's last seen timestamp, joined with the item's list
	 * position, as in button_2.
	 */
	private static final String EVENT_BUTTON = "button_";
	/**
	 * Builds the selector from each item's icon and connects the timer: a 5 s countdown hides the
	 * items after a collapse, and expanding shows them and stops the countdown.
	 */
	private void createButton(final Activity mActivity,
			final ArrayList<Item> listbutton, final int gravity, final int mode) {
		eventButtonSelector = new ExpandableSelector(mActivity);
		expandableItems = new ArrayList<ExpandableItem>();
		for (int i = 0; i < listbutton.size(); i++) {
			expandableItems.add(new ExpandableItem(listbutton.get(i)
					.getImgresource()));
		}
		// Hides the buttons again 5 seconds after they collapse
		final CountDownTimer t = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (eventButtonSelector != null) {
					eventButtonSelector.ExpandableItemInVisible();
				}
			}
		};
		eventButtonSelector.showExpandableItems(expandableItems, gravity,
				mode);

		eventButtonSelector
				.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {

					@Override
					public void onExpandableItemClickListener(final int position,
							final View view) {
						System.out.println("Click on: "
								+ listbutton.get(position).getIndex()
								+ listbutton.get(position).getLink());
						// Position 0 is the toggle placeholder, so clicking it only collapses the
						// menu.
						if (position == 0) {
							eventButtonSelector.collapse();
						} else {
							// A timestamp of "-1" marks the support entry. Any other entry opens a
							// promotion page, records its timestamp as seen under button_ plus its
							// position, and rebuilds the icons so that item loses its red dot.
							if (!listbutton.get(position).getTimestamp()
									.equalsIgnoreCase("-1")) {
								GrossPromotion.show(mActivity, listbutton
										.get(position).getLink());
								FileUtils.setEventButtonInfo(mActivity,listbutton
										.get(position).getTimestamp(), EVENT_BUTTON + position);
								// Empties and refills the icon list after loadImageResource has
								// recalculated every icon.
								expandableItems.removeAll(expandableItems);
								loadImageResource(mActivity, listbutton);

								for (int i = 0; i < listbutton.size(); i++) {
									expandableItems
											.add(new ExpandableItem(listbutton
													.get(i).getImgresource()));
								}
								eventButtonSelector.showExpandableItems(
										expandableItems, gravity, mode);
								try {
									t.start();
								} catch (Exception ex) {

								}
							} else {
								// Support page
								CustomerSupport.show(mActivity, "", "", "", "",
										"");
							}
						}

					}
				});
		eventButtonSelector
				.setExpandableSelectorListener(new ExpandableSelectorListener() {

					@Override
					public void onExpand() {
						eventButtonSelector.ExpandableItemVisible();
						t.cancel();
					}

					@Override
					public void onExpanded() {
					}

					@Override
					public void onCollapse() {
						t.start();
					}

					@Override
					public void onCollapsed() {
					}
				});

		// Starts hidden; the items become visible when the selector expands.
		if (eventButtonSelector != null) {
			eventButtonSelector.ExpandableItemInVisible();
		}
	}

	/**
	 * Sets icons in place and returns the same list. From index 1 on, "-1" items get the support
	 * icon. Other items get the plain web icon when the stored timestamp equals their own, and the
	 * red-dot web icon otherwise. Item 0 gets the red-dot first icon if any item is still unseen.
	 */
	private ArrayList<Item> loadImageResource(final Activity mActivity,
			final ArrayList<Item> listbutton) {
		int countItemUsed = 0;
		for (int i = 1; i < listbutton.size(); i++) {
			long cachetime = 0;
			// A missing or empty stored value leaves cachetime at 0, which never counts as seen.
			if(FileUtils.getEventButtonInfo(mActivity,EVENT_BUTTON+i) != null && !FileUtils.getEventButtonInfo(mActivity,EVENT_BUTTON+i).equalsIgnoreCase("")){
				cachetime = Long.parseLong(FileUtils.getEventButtonInfo(mActivity,EVENT_BUTTON+i));
				}


			// Example: item 2 with timestamp "1700" and stored "1700" gets button_web. With
			// nothing stored it gets button_web_reddot, and item 0 switches to its red-dot icon as
			// well.
			if (cachetime != 0 && cachetime == Long.parseLong(listbutton.get(i).getTimestamp())) {
					if (listbutton.get(i).getTimestamp()
							.equalsIgnoreCase("-1")) {
						listbutton.get(i).setImgresource(R.drawable.button_cs);
					} else {
						listbutton.get(i).setImgresource(R.drawable.button_web);
					}
				} else {
					if (listbutton.get(i).getTimestamp()
							.equalsIgnoreCase("-1")) {
						listbutton.get(i).setImgresource(R.drawable.button_cs);
					} else {
						listbutton.get(i).setImgresource(
								R.drawable.button_web_reddot);
						// Works as a flag: one unseen item is enough to mark the first button.
						countItemUsed = 1;
					}
					
				}
			}
		
		if(countItemUsed != 0){
			listbutton.get(0).setImgresource(R.drawable.button_first_reddot);
		}
		else{
			listbutton.get(0).setImgresource(R.drawable.button_first);
		}
		
		
			
		return listbutton;
	}

	/**
	 * Passes a login result to every observer. Arguments go by position: refreshToken lands in
	 * accessTokenly, providerID in Id, logintype in imeiDevice and apiAppId in providerID.
	 */
	public void loginSucessed(String displayName, String accessToken,
			String refreshToken, String providerID, String logintype,
			String age, String displayAddress, String displayIpDevice,
			String apiAppId) {
		for (OnLoginListener observer : observers) {
			observer.onLoginSuccessful(displayName, accessToken, refreshToken,
					providerID, logintype, age, displayAddress, displayIpDevice,
					apiAppId);
		}
	}

	/**
	 * Static, so listeners stay registered across instances until they are removed; loginSucessed
	 * and logincallbackfail go through it directly.
	 */
	public static ArrayList<OnLoginListener> observers = new ArrayList<OnLoginListener>();

	public void registerLoginListener(OnLoginListener listener) {
		observers.add(listener);
	}

	public void removeOnLoginListener(OnLoginListener listener) {
		observers.remove(listener);
	}

	/**
	 * Posts Bootstrap.show with the package name. On success it stores login_channel under
	 * list_channel_login, answers listener and then schedules each local push from the same reply.
	 * On a JSON error or a failed request it clears the cached notice and ban data, hides progress
	 * and calls onFailure; a failed request also empties list_channel_login.
	 */
	private void getBootstrap(final int logintype, final M6_TaskCompleted listener) {
		// Fetch bootstrap configuration
		String gamepackage = act.getApplicationContext()
				.getPackageName();
		String game_version = ShareReference.get(act,Constants.GAME_VERSION);
		RequestParams params = new RequestParams();
		params.put("do", "Bootstrap.show");
		params.put("os", "android");
		params.put("package", gamepackage);
		// The sdk_version field carries the game version that initSDK stored, not VERSION.
		params.put("sdk_version", game_version);
		M6_HTTPModel.doPost(Constants.getURL(act.getApplicationContext()), params, new M6_HTTPListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					JSONObject obj_login = new JSONObject(json.getString("login_channel"));
					ShareReference.set(act,obj_login.toString(),"list_channel_login");
					listener.onSuccess(json);
					
					List<LocalPushData> pushes = JSONParser.parse(new String(responseBody));
					if (pushes != null) {
						for(int i=0;i<pushes.size();i++){
							// Each push timer is converted first, and the converted value is then
							// used to set its alarm.
							pushes.get(i).setTimer(NotifyTimerConvert.convert(pushes.get(i).getTimer()));
							SetAlarmNextNotify.getInstance();
							SetAlarmNextNotify.run(getActivity().getApplicationContext(), pushes.get(i), pushes.get(i).getTimer());
						}
					}
				} catch (JSONException e) {
					System.out.println("Error: " + e.getMessage());
					cleanBootstrap();
					dismissProgress(act);
					listener.onFailure();
				}		
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				System.out.println("CleanBootstap");
				cleanBootstrap();
				dismissProgress(act);
				ShareReference.set(act,"","list_channel_login");
				listener.onFailure();
			}
		});
	}

	/**
	 * Reads the cached notice. When show is "true", it shows the notice text and leaves checkBan
	 * to notifyListener.onCancel. When show is anything else, or the cache cannot be read as JSON,
	 * checkBan runs at once.
	 */
	private void checkNotifyAtLocal(final int logintype) {

		try {
			JSONObject o = new JSONObject(FileUtils.get(act, NOTIFY));

			String show = o.getString("show");
			System.out.println("NOTIFY" + o);
			if (show.equals("true")) {
				dismissProgress(act);
				final String value = o.getString("notify");
				// Static hook, so only the most recent notice carries the flow on to checkBan.
				notifyListener = new M6_CancelListener() {

					@Override
					public void onCancel() {
						checkBan(logintype);
					}

					@Override
					public void onMapping() {
					}
				};
				try {
					NotifyDialog dialog = new NotifyDialog(act);
					dialog.setText(value);
					dialog.show();

				} catch (Exception ex) {
					dismissProgress(act);
					System.out.println("Error in showing notify popup: " + ex.getMessage());
				}
			}

			else {
				checkBan(logintype);
			}
		} catch (JSONException ex) {
			dismissProgress(act);
			checkBan(logintype);
		}

	}

	/**
	 * Blocks a banned user with a download dialog built from the ban record's url, button and
	 * notify fields. Otherwise it clears the tracking keys and opens the screen that logintype
	 * selects.
	 */
	private void checkBan(int logintype) {
		try {
			JSONObject objban = null;

			String valuesban = "";
			String value_url = "";
			String value_notify = "";
			String value_button = "";

			// Any failure while reading the ban record leaves valuesban empty, which counts as not
			// banned.
			try {

				dismissProgress(act);
				objban = new JSONObject(FileUtils.get(act, BAN));
				System.out.println("BAN" + objban);
				valuesban = objban.getString("banned");
			} catch (Exception ex) {
				dismissProgress(act);
				
			}

			if (valuesban.equalsIgnoreCase("true")) {
				

				// A banned record without url, notify or button throws JSONException, which the
				// outer catch handles.
				value_url = objban.getString("url");
				value_notify = objban.getString("notify");
				value_button = objban.getString("button");
				DownloadDialog dialog = new DownloadDialog(act, act, value_url, value_button);
				dialog.setText(value_notify);
				dialog.show();
			}
			else
			{ //LoggedIn tracking
				FileUtils.set(act, null, "MTO_TRACKING_UID");
				FileUtils.set(act, null, "MTO_TRACKING_SOCIALTYPE");
				Intent i;
				switch(logintype){
				case DEFAULT_CHANNEL:
					i = new Intent(act, M6_AutoLoginHandle.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					act.startActivity(i);
					break;
				case DEFAULT_ZALO_CHANNEL:
					i = new Intent(act, M6_AutoLoginHandle.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Same screen as DEFAULT_CHANNEL, plus one extra whose key and value are the
					// same string.
					i.putExtra(".862fdca01d94776c00476baefaf3a1f1", ".862fdca01d94776c00476baefaf3a1f1");
					act.startActivity(i);
					break;
				
				case DEFAULT_ZINGID_CHANNEL:
				case DEFAULT_FACEBOOK_CHANNEL:
					break;
				// Reached by DEFAULT_SHOWLOGIN (0), DEFAULT_GOOGLE_CHANNEL (5) and any value not
				// listed above.
				default:						
					System.out.println("Show login form without cache data");
					try {
						i = new Intent(act, MTO_MainLoginActivity.class);
						act.startActivity(i);
						
					} catch (Exception ex) {
						ex.printStackTrace();
						Log.e("Show login form", ex.getMessage());
					}
					break;
				}
			}

		} catch (JSONException ex) {

			// Reached when a banned record is missing a field; in that case the user gets the main
			// login form and not the block dialog.
			dismissProgress(act);
			Log.e("CHECKBAN2_ERROR: " + ex.getMessage());
			FileUtils.set(act, GU_COUNTER_POLICY, GU_c);

			Intent i = new Intent(act, MTO_MainLoginActivity.class);
			act.startActivity(i);
		}
	}

	/**
	 * Signs out of Zalo, removes the stored channel and the social cache when a channel exists,
	 * clears the login cache and then calls listener. It returns false if any step throws, and
	 * then listener is not reached, unless listener itself was the step that threw.
	 */
	public boolean Logout(final Activity act, final M6_LogoutListener listener) {
		boolean mresult = true;
		try {
			ZaloSDK.Instance.unauthenticate();
			
			if (FileUtils.checkKeyExistLogin(act, "channel")) {
				FileUtils.remove(act, "channel");
				FileUtils.clearcacheSocial(act);
			} // clear cache
			M6_LoginConstants.removeCacheLogin(act);
			listener.onComplete();

		} catch (Exception ex) {
			mresult = false;
			System.out.println("LOGOUT: " + ex.getMessage());
		}

		return mresult;
	}

	/**
	 * Removing both keys sends the next Notification call down its first-run branch.
	 */
	private void cleanBootstrap(){
		FileUtils.remove(act, BAN);
		FileUtils.remove(act, NOTIFY);
	}

	/**
	 * The timer is paused here and restarted in onResume only when a numeric policy of at least
	 * 120000 ms was loaded.
	 */
	@Override
	public void onPause() {
		if (network_checker != 0) 
		{ 
			if (network_checker >= 120000) 
			{ 
				networkCheckTimer.cancel(); 
			} 
		} 
	}
	
	@Override
	public void onResume() {
		if (network_checker != 0) 
		{ 
			if (network_checker >= 120000) 
			{ 
				networkCheckTimer.start(); 
			}
		}
	}
	
	/**
	 * Calls the timer's onFinish directly, under the same policy check; that callback only prints
	 * a message.
	 */
	@Override
	public void onDestroy() {
		if (network_checker != 0) 
		{ 
			if (network_checker >= 120000) 
			{ 
				networkCheckTimer.onFinish(); 
			} 
		} 
	}

	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data){
		// Forwards only to callbackManagerphoto, once a photo share has created it. Callbacks
		// registered on sCallbackManager need their own forwarding.
		if (callbackManagerphoto != null)
			callbackManagerphoto.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts login with the default show-login type. It needs the game id stored by configuration
	 * and shows an error when that is empty; an exception skips the notice and goes straight to
	 * checkBan.
	 */
	public void mainLogin(Activity act) {
		try {
			M6_LoginManager.act = act;
			// check cache bootstrap
			if (TextUtils.isEmpty(FileUtils.get(act, Constants.GAMEID))) {
				Debug.showErrorMgs(act, "[VNGConfiguration.ref] file not found.");
			} else {
				Notification(DEFAULT_SHOWLOGIN);
			}
		} catch (Exception ex) {
			System.out.println("Error in Notification: " + ex.getMessage());
			checkBan(DEFAULT_SHOWLOGIN);
		}
	}
	
	/**
	 * Same as mainLogin(Activity) but with a chosen login type, which checkBan uses to choose the
	 * next screen.
	 */
	public void mainLogin(Activity act, int logintype) {
		try {
			M6_LoginManager.act = act;
			// check cache bootstrap
			System.out.println("V:" + VERSION);
			if (TextUtils.isEmpty(FileUtils.get(act, Constants.GAMEID))) {
				Debug.showErrorMgs(act, "[VNGConfiguration.ref] file not found.");
			} else {
				Notification(logintype);
			}
		} catch (Exception ex) {
			System.out.println("Error in Notification: " + ex.getMessage());
			checkBan(logintype);
		}
	}
	
}
