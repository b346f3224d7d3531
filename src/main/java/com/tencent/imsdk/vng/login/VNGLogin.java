/*
 * Bridges the M6_LoginManager login SDK into IMLoginBase. initialize sets up the SDK on the UI
 * thread and registers mLoginListener. login2Channel starts the SDK login and stores the caller's
 * callback in mCallback. When the SDK reports success, the listener saves the user id, session,
 * tokens and channel type in fields and in a VNGLoginSrv. getExtraRequestParams and the
 * login2IMSDK variants read those fields to build the server login request, so a successful
 * channel login must come before any of them.
 */
package com.tencent.imsdk.vng.login;

import static com.tencent.imsdk.vng.VNGConstants.IMSDK_ERROR_SERVER;
import static com.tencent.imsdk.vng.VNGConstants.IMSDK_ERROR_THIRD;
import static com.tencent.imsdk.vng.VNGConstants.IMSDK_INITIALIZE_ERROR;
import static com.tencent.imsdk.vng.VNGConstants.IMSDK_NETWORK_ERROR;
import static com.tencent.imsdk.vng.VNGConstants.IMSDK_SUCCESS;
import static com.tencent.imsdk.vng.VNGConstants.IMSDK_SYSTEM_ERROR;
import static com.tencent.imsdk.vng.VNGConstants.SERVER_KEYSTORE_ERROR_CODE;
import static com.tencent.imsdk.vng.VNGConstants.SERVER_STRICT_LOGIN_ERROR_CODE;
import static com.tencent.imsdk.vng.VNGConstants.VNG_CHANNEL;
import static com.tencent.imsdk.vng.VNGConstants.VNG_VERSION;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.m6.guestlogin.M6_LoginManager;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.base.IMHttpClient;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMLoginSqlLiteHelper;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.IMRunOnUIUtils;
import com.tencent.imsdk.tool.etc.MetaDataUtil;
import com.tencent.imsdk.tool.etc.T;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class VNGLogin extends IMLoginBase{
	/**
	 * Application meta-data key read in initialize; a value equal to VNG_DEV_ENV, ignoring case,
	 * selects the SDK's development environment.
	 */
	private final String 			VNG_ENVIRONMENT 			= "com.tencent.imsdk.vng.Environment";
	private final String 			VNG_DEV_ENV 				= "development";
	/**
	 * Application meta-data key whose value fills mVNGGameID, which is sent to the server as
	 * "gameID".
	 */
	private static final String 	VNG_GAME_ID 				= "mto_game_id";
	/**
	 * Channel id returned by getChannelId and sent as "iChannel", both by the login2IMSDK variants
	 * and again by getExtraRequestParams, with the same value 21 both times.
	 */
	private static final int 		CHANNEL 					= 21;
	/**
	 * Sent unchanged as "iGender" in every request that has a VNGLoginSrv.
	 */
	private static final int 		GENDER 						= 0;
	/**
	 * Application meta-data key for the game version passed to M6_LoginManager.init;
	 * VNG_GAME_VERSION_DEF is used when it is absent.
	 */
	private static final String 	VNG_GAME_VERSION_KEY 		= "com.tencent.imsdk.vng.GameVersion";
	/**
	 * A VNGLoginSrv whose mWithChannel equals this value makes login2IMSDK use the two-step
	 * login2IMSDKFirst / login2IMSDKSecond path instead of login2IMSDKForNotGG.
	 */
	private final int 				WITHCHANNELGOOGLE 			= 3;
	private final String 			VNG_GAME_VERSION_DEF 		= "v1.1.10.10";
	private Activity 				mActivity;							//  回调函数使用的
	/**
	 * Stays empty until initialize reads the meta-data, so a request built earlier sends an empty
	 * "gameID".
	 */
	private String 					mVNGGameID 					= "";
	/**
	 * Set only in onLoginSuccessful from the user_type; it stays at its earlier value, or null,
	 * when no known substring matches.
	 */
	private String 					mChannelAndType;
	private String 					mChannelToken;
	private String 					mChannelUserId;
	private String 					mChannelSessionId;
	/**
	 * Expiry parsed from the SDK callback; getChannelLoginResult falls back to it when the server
	 * returns no positive expiry.
	 */
	private long 					mChannelTokenExpire;
	/**
	 * Static, so every instance shares the one manager created by the last initialize;
	 * getLoginManager exposes it to other code.
	 */
	private static M6_LoginManager 	mLoginManager;
	/**
	 * JSON with loginType and sessionId, handed back as retExtraJson in every channel result;
	 * reset to "{}" when the SDK reports a failure.
	 */
	private String 					mExtraJson 					= "{}";
	private String 					mLoginType;
	private IMCallback 				mCallback;
	/**
	 * Built only in onLoginSuccessful; getExtraRequestParams and login2IMSDK read it.
	 */
	private VNGLoginSrv 			mLoginSrvEntity; 					// 内部登录凭证
	/**
	 * Error code sent to mCallback when the SDK reports success without a usable session or user
	 * id.
	 */
	private final int 				INVALID_PARAMS 				= 11;

	/**
	 * Registered on the SDK in initialize. Each of its three handlers finishes the pending channel
	 * login through mCallback, which login2Channel stores, and reports a stat event.
	 */
	private M6_LoginManager.OnLoginListener mLoginListener 		= new M6_LoginManager.OnLoginListener() {

		// Turns the SDK's success report into channel state. It picks mChannelAndType and a
		// channel number from user_type, parses the token expiry, builds mLoginSrvEntity for the
		// later server request, and only then calls onSuccess.
		@Override
        public void  onLoginSuccessful(String userId, String userName, String userSessionId,
							 String user_type,	String country, String fbAccessToken,
							 String fbExpiresAt,String ggToken,	String googleId		) {

			// 会话、令牌和授权码不写入日志
			IMLogger.d("VNGLoginCallback vnglogin result = " 			+
					"userId : " 		+ userId 			+
					" userName : " 		+ userName 			+
					" sessionId : " 	+ (userSessionId != null ? "***" : "null") 	+
					" loginType : " 	+ user_type 		+
					" countryCode : " 	+ country 			+
					" token : " 		+ (fbAccessToken != null ? "***" : "null") 	+
					" tokenExpirationtime : " + fbExpiresAt +
					" gg_Authcode : " 	+ (ggToken != null ? "***" : "null")			+
					" socialId : " 		+ googleId);

			// 登陆参数异常
			if(T.ckNonEmpty(userSessionId, userId)) {
				IMLogger.d("VNGLogin sessionId or userId is null , plz check , login Stop!!!! ");

				// When the T.ckNonEmpty check on the session and user id returns true, the login
				// ends here: the result fields are left untouched and mCallback gets an
				// IMException with INVALID_PARAMS.
				reportEvent("VNGLoginCallback onLoginSuccessful", "userId or sessionId is null!", "success", new Properties(), true);
				mCallback.onError(new IMException(INVALID_PARAMS, "sessionId or userId is null!"));
				return;
			}

			// Passed to onSuccess with no fields set here; the data the server needs travels
			// through the fields and mLoginSrvEntity instead.
			IMLoginResult result = new IMLoginResult();
			mChannelUserId 		= userId;
			mLoginType 			= user_type;
			mChannelSessionId 	= userSessionId;
			// Built by string concatenation, so for user_type "fb" and session "s1" the value is
			// {"loginType" : "fb","sessionId" : "s1"}.
			mExtraJson 			= "{\"loginType\" : \"" 	+ mLoginType + "\",\"sessionId\" : \"" + mChannelSessionId + "\"}";
			// Stays 0 for the "gu", "zl" and "zm" types; only those types and unknown types end up
			// with it.
			int withChannel 	= 0; // 0 - no  channel  , 1 - facebook , 3 - google

			// Matched in order on the lower-cased type. For "FB_Login" the lowered "fb_login"
			// contains "fb", so it becomes VNG_FB with channel 1; a type containing "gg" but not
			// "fb" becomes VNG_GG with channel 3.
			if (isFBLogin(user_type)) {
				mChannelAndType = "VNG_FB";
				withChannel 	= 1;
			} else if (user_type.toLowerCase().contains("gg")) {
				mChannelAndType = "VNG_GG";
				withChannel 	= WITHCHANNELGOOGLE;
			} else if (user_type.toLowerCase().contains("gu")) {
				mChannelAndType = "VNG_GU";
			} else if (user_type.toLowerCase().contains("zl")) {
				mChannelAndType = "VNG_ZL";
			} else if (user_type.toLowerCase().contains("zm")) {
				mChannelAndType = "VNG_ZM";
			}

			IMLogger.d("mWithChannel is : " + withChannel);

			// fbExpiresAt of "0", null or non-numeric text such as "abc" all end as
			// Long.MAX_VALUE: zero through the check below, null and bad text through the
			// NumberFormatException that Long.parseLong throws.
			try {
				mChannelTokenExpire = Long.parseLong(fbExpiresAt);

				if (mChannelTokenExpire == 0) {
					mChannelTokenExpire 	= Long.MAX_VALUE; // default never expire
				}
			} catch (Exception e) {

				mChannelTokenExpire 	= Long.MAX_VALUE; // default never expire
				IMLogger.d("convert long to string catch exception : " + e.getMessage());
			}

			// For "fb" types, when the Facebook SDK holds a current AccessToken, that token
			// replaces the one from the callback. In both branches the same token is stored as
			// both the access token and the id token, and ggToken as the auth code.
			AccessToken fbAccessTokenBase = AccessToken.getCurrentAccessToken();
			// login into  our server   --  when  user logined facebook  sdk
			if (isFBLogin(user_type) && fbAccessTokenBase != null) {
				mChannelToken 		= AccessToken.getCurrentAccessToken().getToken();
				mLoginSrvEntity 	= new VNGLoginSrv(userId, userName, userSessionId, mChannelToken, mChannelToken, ggToken, withChannel);
				IMLogger.d("VNGLoginCallback facebook token  = " + (mChannelToken != null ? "***" : "null"));
			} else {
				mLoginSrvEntity 	= new VNGLoginSrv(userId, userName, userSessionId, fbAccessToken, fbAccessToken, ggToken, withChannel);
			}
			// Stat properties with every credential replaced by maskCredential, so the report
			// records only whether each value was present.
			Properties p = new Properties();
			p.setProperty("userId", convertNULLToEmpty(mLoginSrvEntity.mUserId));
			p.setProperty("userName", convertNULLToEmpty(mLoginSrvEntity.mUserName));
			p.setProperty("sessiionId", maskCredential(mLoginSrvEntity.mSessionId));
			p.setProperty("accessToken", maskCredential(mLoginSrvEntity.mAccessToken));
			p.setProperty("idToken", maskCredential(mLoginSrvEntity.mIdToken));
			p.setProperty("authCode", maskCredential(mLoginSrvEntity.mAuthCode));
			p.setProperty("channel", String.valueOf(withChannel));
			reportEvent("login", "onLoginSuccessful", "success", p, true);
			// The stored callback comes from login2Channel; without it the success is only logged.
			if (mCallback != null) {
				mCallback.onSuccess(result);
			} else {
				IMLogger.d("VNGLogin mCallback is null");
			}
		}

		// Forwards the user's cancel to mCallback, then reports it; no channel fields are changed.
		@Override
        public void onLoginCanceled() {
			IMLogger.d("VNGLogin onLoginCanceled! ");

			if (mCallback != null) {
				mCallback.onCancel();
			} else {
				IMLogger.d("VNGLogin mCallback is null");
			}
			reportEvent("login", "onLoginCanceled", "cancel", null, false);
		}

		// Wraps the SDK error as an IMException with IMSDK_SYSTEM_ERROR outside, IMSDK_ERROR_THIRD
		// as the IMSDK code, and the SDK's own code and message as the third-party part.
		@Override
        public void onLoginFailed(int errorCode, String message) {
			IMLogger.d("VNGLogin onLoginFailed with  errorCode : " 	+ errorCode +
					" message : " 	+ message);

			// Cleared so getChannelLoginResult no longer returns the loginType and sessionId of an
			// earlier successful login.
			mExtraJson = "{}";
			IMException exception = new IMException(IMSDK_SYSTEM_ERROR, "VNG login failed",
					IMSDK_ERROR_THIRD, IMErrorMsg.getMessageByCode(IMSDK_ERROR_THIRD),
					errorCode, message);
			if (mCallback != null) {
				mCallback.onError(exception);
			} else {
				IMLogger.d("VNGLogin mCallback is null");
			}
			Properties p = new Properties();
			p.setProperty("errorCode", String.valueOf(errorCode));
			p.setProperty("message", convertNULLToEmpty(message));
			reportEvent("login", "onLoginFailed", "error", p, false);
		}
	};

	public VNGLogin() {}

	/**
	 * Used for stat properties, since Properties.setProperty throws on a null value.
	 */
	private String convertNULLToEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Returns "" for null and "***" for any other value, including an empty string.
	 */
	private String maskCredential(String s) {
		return s == null ? "" : "***";
	}

	/**
	 * Works on a copy so the real request map keeps its values. For
	 * {"sessionID":"s1","userID":"u1"} it returns {"sessionID":"***","userID":"u1"}; keys that are
	 * absent or map to null are left alone.
	 */
	private HashMap<String, String> maskCredentialParams(HashMap<String, String> params) {
		HashMap<String, String> masked = new HashMap<>(params);
		for (String key : new String[] {"sessionID", "Access_Token", "idToken", "authCode"}) {
			if (masked.get(key) != null) {
				masked.put(key, "***");
			}
		}
		return masked;
	}

	/**
	 * Returns null until the UI-thread task posted by initialize has run.
	 */
	public static M6_LoginManager getLoginManager() {
		return mLoginManager;
	}

	/**
	 * 获取本地数据的唯一ID
	 */
	private String getSqlChannelKey() {
		// Uses the runtime class name as the key for IMLoginSqlLiteHelper.SaveLoginData, so a
		// subclass stores its login data under its own name.
		String sqliteChannelKey = this.getClass().getName();
		IMLogger.d("SQLite channel key : " + sqliteChannelKey);

		return sqliteChannelKey;
	}

	/**
	 * Case-insensitive substring test; a null user_type throws NullPointerException.
	 */
	private boolean isFBLogin(String user_type) {
		return user_type.toLowerCase().contains("fb");
	}

	// 绑定登录，失败时转用 login2IMSDKSecond
	private void login2IMSDKFirst(IMCallback<IMLoginResult> callback, List<String> permissions, boolean needGuid) {
		// Server login for the channel 3 path. It sends the request without "authCode", and on a
		// non-success retCode it hands the same callback to login2IMSDKSecond instead of reporting
		// an error.
		IMLogger.d(", callback != null " 	+ (callback == null) 	+
				", permissions = " 			+ permissions.toString()+
				", needGuid = " 			+ needGuid);
		
		// isNeedCheckWithLogin is consumed by the first request that sees it, so only one request
		// switches to GUID_STRICT_LOGIN_URL. Because this method clears it, the fallback in
		// login2IMSDKSecond goes to GUID_LOGIN_URL unless the flag was set again in between.
		String 		targetUrl 		= GUID_LOGIN_URL;
		if (isNeedCheckWithLogin) {
			isNeedCheckWithLogin 	= false;
			targetUrl 				= GUID_STRICT_LOGIN_URL;
			reportEvent("Login2IMSDKFirst", "strict mode", "success", IMInnerStat.convertProperties(GUID_STRICT_LOGIN_URL));
		}
		IMHttpClient 						httpClient 		= new IMHttpClient();
		HashMap<String, String> 			params 			= new HashMap<>();
		final int 							channelId 		= getChannelId();
		params.put("iChannel", 	String.valueOf(channelId));
		params.putAll(getExtraRequestParams(LoginAction.LOGIN));
		// Removes the auth code that getExtraRequestParams always adds; login2IMSDKSecond keeps
		// it.
		params.remove("authCode");			// Login接口不传授权码
		// Stands in for a null caller callback so every later path can call it unconditionally; it
		// only logs.
		IMCallback<IMLoginResult> 			innerCallback 	= callback != null ? callback : new IMCallback<IMLoginResult>() {
			@Override
			public void onSuccess(IMLoginResult imLoginResult) {
				IMLogger.d("callback is null. login result = " + imLoginResult.toString());
			}

			@Override
			public void onCancel() {
				IMLogger.d("callback is null. login cancel");
			}

			@Override
			public void onError(IMException e) {
				IMLogger.d("callback is null. login error : " + e.getMessage());
			}
		};
		// Logs the request with credentials masked; the map actually sent keeps the real values.
		reportEvent("login2IMSDKFirst", "send http request", "function start ", IMInnerStat.convertProperties(targetUrl, maskCredentialParams(params)), true);
		httpClient.get(targetUrl, params, new IMCallback<String>() {
			@Override
			public void onSuccess(final String strResult) {
				reportEvent("login2IMSDKFirst", "get http response", "success", IMInnerStat.convertProperties(strResult), true);
				// The response is handled on mHandler's thread, and the final callback is moved to
				// the UI thread through IMRunOnUIUtils.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Start at 0 and "" so the catch blocks can still build an exception when
						// parsing fails before a channel result exists.
						int 		thirdRetCode 	= 0;
						String 		thirdRetMsg 	= "";

						try {
							// A JSONException here means the body was not JSON; any other
							// exception while handling it falls to the generic catch as
							// IMSDK_NETWORK_ERROR.
							final IMLoginResult result 	= new IMLoginResult(new JSONObject(strResult));
							IMLoginResult channelResult = getChannelLoginResult(result.channelToken,
									result.channelPermissions, result.channelTokenExpire);
							thirdRetCode 				= channelResult.thirdRetCode;
							thirdRetMsg  				= channelResult.thirdRetMsg;

							// On success the server result keeps its own retCode and retMsg as the
							// IMSDK codes, while channel fields and retExtraJson come from
							// getChannelLoginResult, i.e. from the SDK callback state when the
							// server sent none.
							if (result.retCode == IMSDK_SUCCESS) {
								result.channelToken 		= channelResult.channelToken;
								result.channelTokenExpire 	= channelResult.channelTokenExpire;
								result.channelUserId 		= channelResult.channelUserId;
								result.channelPermissions 	= channelResult.channelPermissions;
								result.channel 				= channelResult.channel;
								result.channelId 			= channelResult.channelId;
								result.imsdkRetCode 		= result.retCode;
								result.imsdkRetMsg 			= result.retMsg;
								result.thirdRetCode 		= channelResult.thirdRetCode;
								result.thirdRetMsg 			= channelResult.thirdRetMsg;
								result.retExtraJson 		= channelResult.retExtraJson;
								IMLogger.d("Login2IMSDKFirst login result = " + channelResult.toJSONString());

								// Saved before loginResult is set and before the callback fires,
								// so the stored copy already exists when the caller sees success.
								IMLoginSqlLiteHelper.SaveLoginData(currentContext, result, getSqlChannelKey());
								loginResult = result;
								reportEvent("login2IMSDKFirst", "login success", "success", IMInnerStat.convertProperties(result), true);
								IMRunOnUIUtils.onSuccessRunOnUIThread(currentContext, result, innerCallback);
							} else {
								reportEvent("login2IMSDKFirst", "login error", "error",IMInnerStat.convertProperties(result));
								// Any server-side rejection retries once through the auth-code
								// request; the error from that second request is what the caller
								// finally receives.
								login2IMSDKSecond(innerCallback, permissions, needGuid);
							}
						} catch (JSONException e) {
							reportEvent("login2IMSDKFirst", "parse http response error", "error", IMInnerStat.convertProperties(e));
							IMRunOnUIUtils.onErrorRunOnUIThread(currentContext, new IMException(IMSDK_ERROR_SERVER, "parse server return data error",
									IMSDK_ERROR_SERVER, IMErrorMsg.getMessageByCode(IMSDK_ERROR_SERVER),
									thirdRetCode, thirdRetMsg), innerCallback);
						} catch (Exception e) {
							reportEvent("login2IMSDKFirst", "deal http response error", "error", IMInnerStat.convertProperties(e));
							IMRunOnUIUtils.onErrorRunOnUIThread(currentContext, new IMException(IMSDK_NETWORK_ERROR,
									e.getMessage(), IMSDK_NETWORK_ERROR,
									IMErrorMsg.getMessageByCode(IMSDK_ERROR_SERVER), thirdRetCode, thirdRetMsg),
									innerCallback);
						}
					}
				});
			}

			@Override
			public void onError(IMException e) {
				// A transport error is copied into a new IMException with the same six fields and
				// delivered on the UI thread.
				reportEvent("login2IMSDKFirst", "send http request error", "error", IMInnerStat.convertProperties(e));
				IMRunOnUIUtils.onErrorRunOnUIThread(currentContext, new IMException(e.errorCode, e.getMessage(), e.imsdkRetCode,
						e.imsdkRetMsg, e.thirdRetCode, e.thirdRetMsg), innerCallback);
			}

			@Override
			public void onCancel() {
				reportEvent("login2IMSDKFirst", "http response cancel", "error", new Properties());
				IMRunOnUIUtils.onCancelRunOnUIThread(currentContext, innerCallback);
			}
		});
	}

	// 绑定登录失败后的再次登录，携带授权码
	private void login2IMSDKSecond(IMCallback<IMLoginResult> callback, List<String> permissions, boolean needGuid) {
		IMLogger.d(", callback != null " 	+ (callback == null) 	+
				", permissions = " 			+ permissions.toString()+
				", needGuid = " 			+ needGuid);

		// Same request as login2IMSDKFirst except that "authCode" stays in the parameters; this is
		// the last attempt, so a non-success retCode becomes an IMSDK_ERROR_SERVER error carrying
		// the server's retMsg.
		String 		targetUrl 		= GUID_LOGIN_URL;
		if (isNeedCheckWithLogin) {
			isNeedCheckWithLogin 	= false;
			targetUrl 				= GUID_STRICT_LOGIN_URL;
			reportEvent("login2IMSDKSecond", "strict mode", "success", IMInnerStat.convertProperties(GUID_STRICT_LOGIN_URL));
		}
		IMHttpClient 						httpClient 		= new IMHttpClient();
		HashMap<String, String> 			params 			= new HashMap<>();
		final int 							channelId 		= getChannelId();
		params.put("iChannel", 	String.valueOf(channelId));
		params.putAll(getExtraRequestParams(LoginAction.LOGIN));
		IMCallback<IMLoginResult> 			innerCallback 	= callback != null ? callback : new IMCallback<IMLoginResult>() {
			@Override
			public void onSuccess(IMLoginResult imLoginResult) {
				IMLogger.d("callback is null. login result = " + imLoginResult.toString());
			}

			@Override
			public void onCancel() {
				IMLogger.d("callback is null. login cancel");
			}

			@Override
			public void onError(IMException e) {
				IMLogger.d("callback is null. login error : " + e.getMessage());
			}
		};
		reportEvent("login2IMSDKSecond", "send http request", "function start ", IMInnerStat.convertProperties(targetUrl, maskCredentialParams(params)), true);
		httpClient.get(targetUrl, params, new IMCallback<String>() {
			@Override
			public void onSuccess(final String strResult) {
				reportEvent("login2IMSDKSecond", "get http response", "success", IMInnerStat.convertProperties(strResult), true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int 		thirdRetCode 	= 0;
						String 		thirdRetMsg 	= "";

						try {
							final IMLoginResult result 	= new IMLoginResult(new JSONObject(strResult));
							IMLoginResult channelResult = getChannelLoginResult(result.channelToken,
									result.channelPermissions, result.channelTokenExpire);
							thirdRetCode 				= channelResult.thirdRetCode;
							thirdRetMsg  				= channelResult.thirdRetMsg;

							// The merge on success matches login2IMSDKFirst field for field.
							if (result.retCode == IMSDK_SUCCESS) {
								result.channelToken 		= channelResult.channelToken;
								result.channelTokenExpire 	= channelResult.channelTokenExpire;
								result.channelUserId 		= channelResult.channelUserId;
								result.channelPermissions 	= channelResult.channelPermissions;
								result.channel 				= channelResult.channel;
								result.channelId 			= channelResult.channelId;
								result.imsdkRetCode 		= result.retCode;
								result.imsdkRetMsg 			= result.retMsg;
								result.thirdRetCode 		= channelResult.thirdRetCode;
								result.thirdRetMsg 			= channelResult.thirdRetMsg;
								result.retExtraJson 		= channelResult.retExtraJson;
								IMLogger.d("login2IMSDKSecond login result = " + channelResult.toJSONString());

								IMLoginSqlLiteHelper.SaveLoginData(currentContext, result, getSqlChannelKey());
								loginResult = result;
								reportEvent("login2IMSDKSecond", "login success", "success", IMInnerStat.convertProperties(result), true);
								IMRunOnUIUtils.onSuccessRunOnUIThread(currentContext, result, innerCallback);
							} else {
								reportEvent("login2IMSDKSecond", "login error", "error", IMInnerStat.convertProperties(result));
								IMRunOnUIUtils.onErrorRunOnUIThread(currentContext, new IMException(IMSDK_ERROR_SERVER, result.retMsg,
										IMSDK_ERROR_SERVER, IMErrorMsg.getMessageByCode(IMSDK_ERROR_SERVER),
										thirdRetCode, thirdRetMsg), innerCallback);
							}
						} catch (JSONException e) {
							reportEvent("login2IMSDKSecond", "parse http response error", "error", IMInnerStat.convertProperties(e));
							IMRunOnUIUtils.onErrorRunOnUIThread(currentContext, new IMException(IMSDK_ERROR_SERVER, "parse server return data error",
									IMSDK_ERROR_SERVER, IMErrorMsg.getMessageByCode(IMSDK_ERROR_SERVER),
									thirdRetCode, thirdRetMsg), innerCallback);
						} catch (Exception e) {
							reportEvent("login2IMSDKSecond", "deal http response error", "error", IMInnerStat.convertProperties(e));
							IMRunOnUIUtils.onErrorRunOnUIThread(currentContext, new IMException(IMSDK_NETWORK_ERROR,
									e.getMessage(), IMSDK_NETWORK_ERROR,
									IMErrorMsg.getMessageByCode(IMSDK_ERROR_SERVER), thirdRetCode, thirdRetMsg),
									innerCallback);
						}
					}
				});
			}

			@Override
			public void onError(IMException e) {
				reportEvent("login2IMSDK", "send http request error", "error", IMInnerStat.convertProperties(e));
				IMRunOnUIUtils.onErrorRunOnUIThread(currentContext, new IMException(e.errorCode, e.getMessage(), e.imsdkRetCode,
						e.imsdkRetMsg, e.thirdRetCode, e.thirdRetMsg), innerCallback);
			}

			@Override
			public void onCancel() {
				reportEvent("login2IMSDKSecond", "http response cancel", "error", new Properties());
				IMRunOnUIUtils.onCancelRunOnUIThread(currentContext, innerCallback);
			}
		});
	}

	/**
	 * Fixed channel name from VNGConstants, independent of the SDK login type.
	 */
	@Override
    public String getChannel() {
		return VNG_CHANNEL;
	}

	@Override
    public int getChannelId() {
		return CHANNEL;
	}

	/**
	 * Fills the gaps in a server result from the state saved by onLoginSuccessful. A null token
	 * falls back to mChannelToken; an expiry of 0 or below falls back to mChannelTokenExpire. For
	 * example, a server expiry of 0 after a callback expiry of "0" gives Long.MAX_VALUE.
	 */
	@Override
    protected IMLoginResult getChannelLoginResult(String token, List<String> permissions, long tokenExpireIn) {
		IMLoginResult result = new IMLoginResult();
		// An empty string, not null, when no SDK success has set the user id.
		result.channelUserId = mChannelUserId 		!= null ? mChannelUserId 	: "";
		result.channelToken = token 				== null ? mChannelToken 	: token;
		result.channelTokenExpire = tokenExpireIn 	<= 0 	? mChannelTokenExpire 	: tokenExpireIn;
		result.channelId = getChannelId();
		// Can be null when no user_type has matched yet.
		result.channel = mChannelAndType;
		result.retExtraJson = mExtraJson;
		IMLogger.d(" getChannelLoginResult token = " + (result.channelToken != null ? "***" : "null"));
		return result;
	}

	/**
	 * Builds the server login parameters from mLoginSrvEntity, the same for every action, since
	 * action is not read. With no entity the map is empty, and the request then carries only the
	 * "iChannel" the caller added.
	 */
	@Override
    protected HashMap<String, String> getExtraRequestParams(LoginAction action) {
		IMLogger.d("EfunLogin getExtraRequestParams begin");

		HashMap<String, String> params = new HashMap<>();
		if (mLoginSrvEntity != null) {
			IMLogger.d("EfunLogin getExtraRequestParams generate params");

			params.put("userID", mLoginSrvEntity.mUserId);
			params.put("sessionID", mLoginSrvEntity.mSessionId);
			// Access_Token, idToken and iWithChannel are sent together or not at all, depending on
			// the T.ckIsEmpty check on the access token; when they are left out, the server gets
			// no channel number.
			if (!T.ckIsEmpty(mLoginSrvEntity.mAccessToken)) {
				params.put("Access_Token", mLoginSrvEntity.mAccessToken);
				params.put("idToken", mLoginSrvEntity.mIdToken);
				params.put("iWithChannel", String.valueOf(mLoginSrvEntity.mWithChannel));
			} else {
				IMLogger.d("getExtraRequestParams token is null!");
				reportEvent("AccessToken", "fb token is null", "success", new Properties(), true);
			}
			// Always added, even when null; login2IMSDKFirst removes it again, login2IMSDKSecond
			// and login2IMSDKForNotGG send it.
			params.put("authCode", mLoginSrvEntity.mAuthCode);
			params.put("iGameId", String.valueOf(IMConfig.getGameId()));
			params.put("iChannel", String.valueOf(CHANNEL));
			params.put("iPlatform", String.valueOf(IMConfig.getPlatform()));
			params.put("sUsername", mLoginSrvEntity.mUserName);
			params.put("sPictureUrl", "");
			params.put("iGender", String.valueOf(GENDER));
			params.put("sBirthdate", "");
			params.put("sRefer", "");
			// Value read from meta-data in initialize; it stays empty if initialize has not run.
			params.put("gameID", mVNGGameID);
			// Masked before logging, for the same reason as in the request log.
			reportEvent("getExtraRequestParams", "put HashMap params", "success", IMInnerStat.convertProperties("", maskCredentialParams(params)), true);
		}else{
			IMLogger.d("EfunLogin efunLoginSrvEntity is null");
		}

		return params;
	}

	@Override
    protected String getStatVersion() {
		return VNG_VERSION; // X.X.X
	}

	/**
	 * Sets up the SDK for an Activity context. The cast throws ClassCastException for a
	 * non-Activity context, while a null context takes the error branch. The return value reflects
	 * only whether the activity is present, not whether the SDK set up correctly.
	 */
	@Override
    public boolean initialize(Context context) {
		IMLogger.d("VNGLogin initialize begin");
		// The base class runs first, before the stat object is made and before the SDK is set up
		// here.
		super.initialize(context);

		// Created only once, so repeated initialize calls keep the first stat object.
		if (mInnerStat == null) {
			mInnerStat = new IMInnerStat(context, getStatVersion());
		}

		mActivity 											    = (Activity) context;

		if (mActivity != null) {
			mVNGGameID 										    = MetaDataUtil.readMetaDataFromApplication(mActivity, VNG_GAME_ID);
			final String 			vngEnv 						= MetaDataUtil.readMetaDataFromApplication(mActivity, VNG_ENVIRONMENT);
			IMLogger.d("VNG GameID:" 			+ mVNGGameID 	+
					" VNG "  + "Env:" 			+ vngEnv);

			String 					temp 						= MetaDataUtil.readMetaDataFromApplication(mActivity, VNG_GAME_VERSION_KEY);
			// The shipped default applies only when the meta-data key is missing, not when it is
			// empty.
			final String 			gameVersion 				= temp != null ? temp 	: VNG_GAME_VERSION_DEF; //默认"v1.1.10.10"

			IMLogger.d("VNGLogin initialize init M6_LoginManager");
			// M6_LoginManager.init and listener registration run inside runOnUiThread. Called from
			// another thread, this is queued, so mLoginManager can still be null just after
			// initialize returns.
			mActivity.runOnUiThread(new Runnable() {
				@Override
                public void run() {
					// Production unless the meta-data says "development" in any letter case; any
					// other value, such as "dev", stays production.
					int 			env = M6_LoginManager.PRODUCTION_ENVIRONMENT; // 1 for release, 0 for dev
					if (!TextUtils.isEmpty(vngEnv) && VNG_DEV_ENV.equalsIgnoreCase(vngEnv)) {
						env 	= M6_LoginManager.DEVELOPMENT_ENVIRONMENT;
					}
					mLoginManager 	= M6_LoginManager.init(mActivity,
							env, gameVersion);

					// Without a manager no listener is registered, so SDK results never reach
					// mCallback and login2Channel fails with "M6_LoginManager is null".
					if (mLoginManager != null) {
						mLoginManager.registerLoginListener(mLoginListener);
						reportEvent("initialize", "registerLoginListener", "success", new Properties(), false);
					} else {
						IMLogger.d("VNGLogin loginManager is null, please call initialize first");
						reportEvent("initialize", "registerLoginListener", "error", new Properties(), false);
					}
				}
			});

			// Runs on the calling thread right away, unlike the SDK setup above.
			FacebookSdk.sdkInitialize(mActivity);
		} else {
			reportEvent("initialize", "context is null", "error", new Properties(), false);
		}

		IMLogger.d("VNGLogin initialize end : " + (mActivity != null));

		// True for any non-null activity, even if the SDK set up on the UI thread later returned
		// null.
		return mActivity != null;
	}

	/**
	 * Starts the SDK's own login screen on the UI thread. The outcome comes back later through
	 * mLoginListener, which is why the callback is kept in mCallback rather than called here. A
	 * missing manager or activity fails at once on the calling thread.
	 */
	@Override
    protected void login2Channel(LoginAction action, List<String> permissions, final IMCallback innerCallback) {

		IMLogger.d("VNGLogin login2Channel begin");
		if (mLoginManager != null) {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
                    public void run() {

							IMLogger.d(" runOnUiThread sdk = " + Build.VERSION.SDK_INT);
							// Uses the SDK's default channel; the actual login type comes back as
							// user_type in onLoginSuccessful.
							mLoginManager.mainLogin(mActivity, M6_LoginManager.DEFAULT_CHANNEL);

							if (innerCallback != null) {
								// Stored after mainLogin returns, inside the same UI-thread task;
								// a null callback keeps whatever mCallback held before.
								mCallback = innerCallback;
							} else {
								IMLogger.d("VNGLogin login2Channel callback is null");
							}

					}
				});
			} else {
				// innerCallback is dereferenced without a null check in both error branches.
				innerCallback.onError(new IMException(IMSDK_SYSTEM_ERROR, "context is null", IMSDK_INITIALIZE_ERROR,
						"context is null"));
				reportEvent("login2Channel", "context is null", "error", new Properties(), false);
			}

		} else {

			IMLogger.d("VNGLogin loginManager is null, please check init");
			innerCallback.onError(new IMException(IMSDK_SYSTEM_ERROR, "M6_LoginManager is null", IMSDK_INITIALIZE_ERROR,
					"M6_LoginManager is null"));
			reportEvent("login2Channel", "loginManager is null", "error", new Properties(), false);
		}

	}

	/**
	 * Requires mLoginSrvEntity, so it must follow a successful onLoginSuccessful; otherwise
	 * reading mWithChannel throws NullPointerException. Channel 3 takes the two-step path;
	 * channels 0 and 1 take login2IMSDKForNotGG.
	 */
	@Override
	protected void login2IMSDK(IMCallback<IMLoginResult> callback, List<String> permissions, boolean needGuid) {

		IMLogger.d("Login2IMSDK with channel : " + mLoginSrvEntity.mWithChannel);

		if(mLoginSrvEntity.mWithChannel != WITHCHANNELGOOGLE){
			// 非 GG 登录走原有的 Login 接口
			login2IMSDKForNotGG(callback, permissions, needGuid);
		}else{
			// GG 绑定登录
			login2IMSDKFirst(callback, permissions, needGuid);
		}
	}

	/**
	 * Single server login for non-3 channels. Unlike the two-step path it keeps "authCode", and it
	 * tells strict-login and keystore failures apart only in the stat reports; the caller gets the
	 * same IMSDK_ERROR_SERVER error either way.
	 */
	protected void login2IMSDKForNotGG(IMCallback<IMLoginResult> callback, List<String> permissions, boolean needGuid) {
		IMLogger.d(", callback != null " 	+ (callback == null) 	+
				", permissions = " 			+ permissions.toString()+
				", needGuid = " + needGuid);

		// Consumes the strict-login flag in the same way as login2IMSDKFirst.
		String 				targetUrl 		= GUID_LOGIN_URL;
		if (isNeedCheckWithLogin) {
			isNeedCheckWithLogin 		= false;
			targetUrl 					= GUID_STRICT_LOGIN_URL;
			reportEvent("login2IMSDK", "strict mode", "success", IMInnerStat.convertProperties(GUID_STRICT_LOGIN_URL));
		}
		IMHttpClient 		httpClient 			= new IMHttpClient();
		HashMap<String, String> params 			= new HashMap<>();
		final int 						channelId 		= getChannelId();
		params.put("iChannel", 	String.valueOf(channelId));
		params.putAll(getExtraRequestParams(LoginAction.LOGIN));
		IMCallback<IMLoginResult> innerCallback = callback != null ? callback : new IMCallback<IMLoginResult>() {
			@Override
			public void onSuccess(IMLoginResult imLoginResult) {
				IMLogger.d("callback is null. login result = " + imLoginResult.toString());
			}

			@Override
			public void onCancel() {
				IMLogger.d("callback is null. login cancel");
			}

			@Override
			public void onError(IMException e) {
				IMLogger.d("callback is null. login error : " + e.getMessage());
			}
		};
		reportEvent("login2IMSDK", "send http request", "function start ", IMInnerStat.convertProperties(targetUrl, maskCredentialParams(params)), true);
		httpClient.get(targetUrl, params, new IMCallback<String>() {
			@Override
			public void onSuccess(final String strResult) {
				reportEvent("login2IMSDK", "get http response", "success", IMInnerStat.convertProperties(strResult), true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int 		thirdRetCode 	= 0;
						String 		thirdRetMsg 	= "";

						try {
							final IMLoginResult result 	= new IMLoginResult(new JSONObject(strResult));
							IMLoginResult channelResult = getChannelLoginResult(result.channelToken,
									result.channelPermissions, result.channelTokenExpire);
							thirdRetCode 				= channelResult.thirdRetCode;
							thirdRetMsg 				= channelResult.thirdRetMsg;

							// The merge on success matches the two-step path.
							if (result.retCode == IMSDK_SUCCESS) {

								result.channelToken 		= channelResult.channelToken;
								result.channelTokenExpire 	= channelResult.channelTokenExpire;
								result.channelUserId 		= channelResult.channelUserId;
								result.channelPermissions 	= channelResult.channelPermissions;
								result.channel 				= channelResult.channel;
								result.channelId 			= channelResult.channelId;
								result.imsdkRetCode 		= result.retCode;
								result.imsdkRetMsg 			= result.retMsg;
								result.thirdRetCode 		= channelResult.thirdRetCode;
								result.thirdRetMsg 			= channelResult.thirdRetMsg;
								result.retExtraJson 		= channelResult.retExtraJson;
								IMLogger.d("login2IMSDKForNotGG login result = " + channelResult.toJSONString());

								IMLoginSqlLiteHelper.SaveLoginData(currentContext, result, getSqlChannelKey());
								loginResult = result;

								reportEvent("login2IMSDK", "login success", "success", IMInnerStat.convertProperties(result), true);
								IMRunOnUIUtils.onSuccessRunOnUIThread(currentContext, result, innerCallback);
							} else {
								// Failures are split by retCode only to choose the stat event; the
								// exception built below is the same for all three.
								if (result.retCode == SERVER_STRICT_LOGIN_ERROR_CODE) {
									reportEvent("login2IMSDK", "strict login error", "error", IMInnerStat.convertProperties(result));
								} else if (result.retCode == SERVER_KEYSTORE_ERROR_CODE) {
									// The keystore report carries
									// IMHttpClient.getLastValidString() instead of the parsed
									// result.
									IMLogger.e("keystore sha1 error, please contact us to update the config !");
									reportEvent("login2IMSDK", "login keystore error", "error", IMInnerStat.convertProperties(IMHttpClient.getLastValidString()));
								} else {
									reportEvent("login2IMSDK", "login server error", "error", IMInnerStat.convertProperties(result));
								}
								IMRunOnUIUtils.onErrorRunOnUIThread(currentContext, new IMException(IMSDK_ERROR_SERVER, result.retMsg,
										IMSDK_ERROR_SERVER, IMErrorMsg.getMessageByCode(IMSDK_ERROR_SERVER),
										thirdRetCode, thirdRetMsg), innerCallback);
							}
						} catch (JSONException e) {
							reportEvent("login2IMSDK", "parse http response error", "error", IMInnerStat.convertProperties(e));
							IMRunOnUIUtils.onErrorRunOnUIThread(currentContext, new IMException(IMSDK_ERROR_SERVER, "parse server return data error",
									IMSDK_ERROR_SERVER, IMErrorMsg.getMessageByCode(IMSDK_ERROR_SERVER),
									thirdRetCode, thirdRetMsg), innerCallback);
						} catch (Exception e) {
							reportEvent("login2IMSDK", "deal http response error", "error", IMInnerStat.convertProperties(e));
							IMRunOnUIUtils.onErrorRunOnUIThread(currentContext, new IMException(IMSDK_NETWORK_ERROR,
									e.getMessage(), IMSDK_NETWORK_ERROR,
									IMErrorMsg.getMessageByCode(IMSDK_ERROR_SERVER), thirdRetCode, thirdRetMsg), innerCallback);
						}
					}
				});
			}

			@Override
			public void onError(IMException e) {
				reportEvent("login2IMSDK", "send http request error", "error", IMInnerStat.convertProperties(e));
				IMRunOnUIUtils.onErrorRunOnUIThread(currentContext, new IMException(e.errorCode, e.getMessage(), e.imsdkRetCode, e.imsdkRetMsg, e.thirdRetCode, e.thirdRetMsg), innerCallback);
			}

			@Override
			public void onCancel() {
				reportEvent("login2IMSDK", "http response cancel", "error", new Properties());
				IMRunOnUIUtils.onCancelRunOnUIThread(currentContext, innerCallback);
			}
		});
	}

	/**
	 * Logs out of IMSDK through the base class first, then of the login SDK. The SDK's completion
	 * is only logged and reported; nothing waits for it.
	 */
	@Override
    public void logout() {
		IMLogger.d("VNGLogin logout begin");
		super.logout();
		reportEvent("logout", "logout imsdk", "success", new Properties(), false);

		// Both the activity from initialize and the shared manager must exist; otherwise only the
		// IMSDK part of the logout happens.
		if (mActivity != null && mLoginManager != null) {
			mLoginManager.Logout(mActivity, new M6_LoginManager.M6_LogoutListener() {
				@Override
                public void onComplete() {
					IMLogger.d("logout VNG successful");
					reportEvent("logout", "logout VNG successful", "success", new Properties(), false);
				}
			});
		} else {
			IMLogger.w("VNGLogin logout VNG error, context or loginManager is null");
			reportEvent("logout", "context or loginManager is null", "error", new Properties(), false);
		}

		IMLogger.d("VNGLogin logout end");
	}

	/**
	 * Credentials from the SDK success callback, kept for the server request. For Facebook logins
	 * mAccessToken and mIdToken hold the same token, and mWithChannel decides the path in
	 * login2IMSDK.
	 */
	private final class VNGLoginSrv {
		private String 			mUserId;
		private String 			mUserName;
		private String 			mSessionId;
		private String 			mAccessToken;	// fb and gg token
		private String 			mIdToken;		// fb /  gg
		private String 			mAuthCode;		// gg
		private int 			mWithChannel;

		private VNGLoginSrv(){

		}

		/**
		 * Stores the values as given, including nulls; getExtraRequestParams puts them into the
		 * request map without further checks.
		 */
		private VNGLoginSrv(String userId, String userName, String sessionId, String accessToken,
				String idToken, String authCode, int withChannel) {
			this.mUserId 				= userId;
			this.mUserName 				= userName;
			this.mSessionId 			= sessionId;
			this.mAccessToken 			= accessToken;
			this.mIdToken 				= idToken;
			this.mAuthCode 				= authCode;
			this.mWithChannel 			= withChannel;
		}

	}
}
