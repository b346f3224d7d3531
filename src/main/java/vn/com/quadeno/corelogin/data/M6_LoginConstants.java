/*
 * Holds the keys, channel tags and shared static state of the login flow, and wraps one private
 * SharedPreferences file as a string key-value cache. storeChannelLogin stores each channel's
 * result as JSON under its channel tag, and get reads it back. clearcacheSocial or
 * removeCacheLogin wipe it, and both also drop NEWEST_LOGIN_CHANNEL. Every method except
 * checkKeyExist swallows its exceptions, so callers see null or false instead.
 */
package vn.com.quadeno.corelogin.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.facebook.login.LoginManager;
import com.ralravel.zalo.zalosdk.core.log.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class M6_LoginConstants {

	/**
	 * Name of the SharedPreferences file behind every read, write and removal in this class.
	 */
	protected static final String FILE_STORAGE        		            = ".315f915464392a8c35b8a59b84166667"; //Define the file storage name
	
	public static String ZINGID_THELASTEST_UID                          = "zingid_thelastest_userid";
	/**
	 * Key under which the current channel tag is stored; M6_AutoLoginHandle switches on its value
	 * to pick a verifier.
	 */
	public static String NEWEST_LOGIN_CHANNEL                           = "THE_LASTEST_LOGIN_TYPE";	
	public static String ISALREADYSENTAF                                = "VNG.MTO.ISALREADYSENTAF";
	public static String IS_PROTECTED                                   = ".IS_PROTECTED";
	public static String FORCE_PROTECT_GUEST_ACCOUNT                    = ".2bc53241ea46deed40ea3d61878694fd";
	public static final String DIRECT_ZALO_LOGIN = ".862fdca01d94776c00476baefaf3a1f1";//#direct zalo login#
	public static final String NORMAL_ZALO_LOGIN = ".04ed7569ddfbd3a895da1c94228bc287";//#normal login#
	
	// callbacks
	public static ArrayList<M6_LoginRequest.OnZaloLoginListener> observers = null;
	public static M6_LoginRequest.OnZaloLoginListener zalologinlistener      = null;
	
	// dialogs
	protected static LoadingDialog loading                 = null;
	
	// login types
	public static final String FB_VN = "FB_VN";// Social
	public static final String ZL_VN = "ZL_VN";
	public static final String GU_VN = "GU_VN";
	public static final String ZM_VN = "ZM_VN";
	// Store the channel login into cache
	protected static void storeChannelLogin(Context ctx, String userID,String sessionID, String oauthCode, String login_type, String socialID) {
		try {
			// Keyed by login_type, so each channel has one entry and a new store replaces the
			// previous one; ExpireTime is the current time in whole seconds, because integer
			// division by 1000 drops the milliseconds.
			JSONObject localJson = new JSONObject();
			localJson.put("UserID", userID);
			localJson.put("SessionID", sessionID);
			localJson.put("OauthCode", oauthCode);
			localJson.put("ExpireTime", System.currentTimeMillis() / 1000);
			localJson.put("socialID",socialID);

			set(ctx, localJson.toString(), login_type);
		} catch (Exception e) {

		}
	}
	/**
	 * Passing null to set also removes NEWEST_LOGIN_CHANNEL, since SharedPreferences treats
	 * putting a null string as a removal.
	 */
	protected static void clearcacheSocial(Context ctx,String logintype) {
		try {
			 SharedPreferences settings = ctx.getSharedPreferences(M6_LoginConstants.FILE_STORAGE, Context.MODE_PRIVATE);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.remove(logintype);
		     editor.commit();
		     set(ctx, null, M6_LoginConstants.NEWEST_LOGIN_CHANNEL);		     
		} catch (Exception ec) {
			Log.d(Constants.VNG_LOGTAG, ec.getMessage());
		}
	}
	
	/**
	 * Writes synchronously through commit; it returns false only when an exception is thrown, for
	 * example with a null context.
	 */
	protected static boolean set(Context ctx, String data, String key) {
		boolean result = false;
		try {
			SharedPreferences settings = ctx.getSharedPreferences(FILE_STORAGE,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, data);
			editor.commit();
			result = true;
		} catch (Exception ec) {
		}
		return result;
	}
	
	/**
	 * Returns null both when the key is absent and when reading fails.
	 */
	public static String get(Context ctx, String key) {
		String result = null;

		try {
			SharedPreferences settings = ctx.getSharedPreferences(M6_LoginConstants.FILE_STORAGE, Context.MODE_PRIVATE);
			result = settings.getString(key, null);

		} catch (Exception ec) {

		}
		return result;
	}
	
	// Checking the existing key in the cache
	public static boolean checkKeyExist(Context ctx, String key) {
		// Unlike get, this lets exceptions propagate to the caller.
		SharedPreferences settings = ctx.getSharedPreferences(M6_LoginConstants.FILE_STORAGE, Context.MODE_PRIVATE);
		String data = settings.getString(key, null);
		return (data != null);
	}
	
	// remove the current cache data in local storage
	public static void removeCacheLogin(Context ctx){ 
		// Clears the ZL_VN, ZM_VN and FB_VN entries but not GU_VN, then logs out of the Facebook
		// SDK; an exception at any step skips the steps after it.
		try {
		     SharedPreferences settings = ctx.getSharedPreferences(M6_LoginConstants.FILE_STORAGE, Context.MODE_PRIVATE);
		     SharedPreferences.Editor editor = settings.edit();
		     editor.remove( M6_LoginConstants.NEWEST_LOGIN_CHANNEL);
		     editor.commit();
		     clearcacheSocial(ctx,M6_LoginConstants.ZL_VN);
		     clearcacheSocial(ctx,M6_LoginConstants.ZM_VN);
		     clearcacheSocial(ctx,M6_LoginConstants.FB_VN);		    
		     LoginManager.getInstance().logOut();
		} catch (Exception e) {
			System.out.println("Error: "+e.getMessage());
		}
	}	
}
