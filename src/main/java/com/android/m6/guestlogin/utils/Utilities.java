/*
 * Static helpers for the login SDK: dp and pixel conversion, screen metrics and orientation,
 * device and locale values, app metadata, storage of the last social login and of per-channel
 * session records, the XML asset that supplies app IDs and keys, and delayed tracking.
 * requestSession posts a signed user-ID request to the SDK server. It reports either the parsed
 * user ID and session ID, or an error code, to an M6_GuestLoginListener. readConfiguration passes
 * the asset stream to parse, which saves the text of each recognised element through FileUtils.
 * Three image and path helpers are instance methods; the rest are static.
 */
package com.android.m6.guestlogin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.android.m6.guestlogin.Foreground;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_GuestLoginListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.nH;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.corelogin.data.M6_LoginRequest;

public class Utilities {
	/**
	 * Name of the private SharedPreferences file that storeLastestSocial writes.
	 */
	private static final String SOCIAL_LOGIN = "socialLogin";
	private static final String ACTION_SEND_USERID = "Createv2.SendUserID";

	public static float convertDpToPixels(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi over the 160 dpi baseline; at 480 dpi, 10 dp becomes 10 × 3 = 30
		// px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixels; at 480 dpi, 30 px becomes 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static int getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Only the width in pixels is returned; the height is read but not used.
		return width;
	}
	
	public static String getScreenResolutionForLog(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Formats width then height, e.g. "1080x1920" for a 1080-wide, 1920-high display.
		return width+"x"+height;
	}

	public static String getcurrentLang() {
		return Locale.getDefault().getLanguage();
	}

	public static String getIMEI(Context context) {
		String IMEI = "";

		try {
			TelephonyManager mngr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can return null; any exception instead leaves the empty string set
			// above.
			IMEI = mngr.getDeviceId();
		} catch (Exception e) {
			System.out.println("An error occurs in get IMEI: " + e.getMessage());
		}
		return IMEI;
	}

	public static boolean isShowProtectAccount(Context ctx) {
		String isProtect = ShareReference.get(ctx,
				M6_LoginConstants.IS_PROTECTED);
		// Returns false only when IS_PROTECTED holds a non-empty value and a GU_VN record exists;
		// every other combination returns true.
		boolean isshow = (!TextUtils.isEmpty(isProtect) &&
					M6_LoginRequest.checkKeyExist(ctx, "GU_VN")) ? false 
							: true;
		return isshow;
	}
	
	public static void requestSession(final Context ctx, final String type, final String userID, 
			String oauthcode, final M6_GuestLoginListener listener) {
		RequestParams params = new RequestParams();
		// Date.getTime() gives milliseconds since the epoch, so the timestamp is in milliseconds,
		// and the same string goes into the signature.
		String unixTime = Long.toString(new Date().getTime());
		params.put("timestamp", unixTime);
		// The signature is computed over timestamp, userID and type, in that order, so those three
		// parameters must be sent with exactly the values signed.
		String sig = nH.a(new String[] { unixTime, userID, type });
		params.put("sig", sig);
		params.put("userID", userID);
		params.put("sessionID", "");
		params.put("type", type);
		params.put("device_id", DevicesIDUtils.getUniquePsuedoID(ctx.getApplicationContext()));
		params.put("oauthcode", oauthcode);
		params.put("do", ACTION_SEND_USERID);

		M6_HTTPModel.doPost(Constants.getURL(ctx.getApplicationContext()), params,
				new M6_HTTPListener() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String mResponse = new String(response);
						try {
							JSONObject localJson = new JSONObject(mResponse);
							// returnCode is sent as text and parsed to an int; a missing or
							// non-numeric value lands in the catch and is reported as "-3".
							int returnCode = Integer.parseInt( localJson.getString("returnCode") );

							if (returnCode == 1) {
								
								String strData = localJson.getString("data");
								// "data" holds a JSON document encoded as a string, so it is read
								// as a string and parsed a second time.
								JSONObject data = new JSONObject(strData);
								
								// Only the part before the first "-" is passed on as the user ID;
								// "123-abc" yields "123".
								String userid[] = data.getString("userID").split("-");
								String userID = data.getString("userID") + "-" + data.getString("sessionID");
								char[] charToken = userID.toCharArray();
								for (int i = 0; i < charToken.length; i++) {
									charToken[i] += 100;
								}
								
								listener.onResult(userid[0], "", data.getString("sessionID"), 0);
							} else {
								// Any returnCode other than 1 is passed through as the error code,
								// together with the server's message.
								listener.onError(localJson.getString("returnCode"), localJson.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.onError("-3", "Lỗi dữ liệu");
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						// A transport failure reports the HTTP status code as the error code.
						listener.onError(Integer.toString(statusCode), "Lỗi kết nối mạng");
					}
				});

	}

	/**
	 * Retrieve application metadata
	 */
	public static String retrieveKey(Context context, String key) {
		String result = null;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				// String.valueOf turns a missing key into the text "null", so that text is
				// returned rather than a null reference; null is returned only when there is no
				// metadata bundle or the lookup throws.
				String value = String.valueOf(appInfo.metaData.get(key));
				result = (value != null) ? value.trim() : null;
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NullPointerException e) {

		}
		return result;
	}

	public static boolean storeLastestSocial(Context ctx, String accType,
			String token, String userId, String channel) {
		try {
			SharedPreferences settings = ctx.getSharedPreferences(
					SOCIAL_LOGIN, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("accType", accType);
			editor.putString("token", token);
			editor.putString("userId", userId);
			editor.putString("channel", channel);
			// commit writes synchronously, so the stored values are on disk before true is
			// returned; any exception yields false.
			editor.commit();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void storeChannelLogin(Context ctx, String userID,
		String sessionID, String channel) {
		try {
			JSONObject localJson = new JSONObject();
			localJson.put("UserID", userID);
			localJson.put("SessionID", sessionID);
			
			// Stores the current time in whole seconds, e.g. 12,345,678 ms gives 12,345.
			localJson.put("ExpireTime", (System.currentTimeMillis()/1000));
			// The JSON record is filed under the channel name, so each channel keeps its own
			// record; any failure is silently ignored.
			FileUtils.set(ctx.getApplicationContext(), localJson.toString(), channel);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Reads the SDK's configuration, assets/VNGConfiguration.ref, as both initSDKs do.
	 */
	public static void readConfiguration(Activity act) {
		try {
			parse(act, act.getAssets().open("VNGConfiguration.ref"));
		} catch (FileNotFoundException e) {
			// A missing asset is reported through Debug.showErrorMgs; other I/O errors are only
			// printed.
			Debug.showErrorMgs(act, "[VNGConfiguration.ref] file not found in [assets] folder.");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the config XML and stores the known keys.
	 */
	public static void parse(Activity act, InputStream is) {
		String text = "";
		try {
			// Pull-parses the stream one event at a time, gathering element text between a
			// START_TAG and its END_TAG.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, null);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is only meaningful for tag events; its result is used only in the
				// START_TAG and END_TAG cases.
				String tagname = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagname.equalsIgnoreCase("resources");
					// Clearing the text here stops an element from inheriting text that followed
					// an earlier element.
					text = "";
					break;
				case XmlPullParser.TEXT:
					// text keeps the TEXT event read since the last START_TAG, so each END_TAG
					// stores its own element's text, "" for an empty element.
					text = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					// Tag names match case-insensitively, and each recognised element's text is
					// saved under its Constants key; unknown elements, including the enclosing
					// one, are ignored.
					if (tagname.equalsIgnoreCase("zaloappid")) {
						FileUtils.set(act, text, Constants.ZALO_APP_ID);
					} else if (tagname.equalsIgnoreCase("appsecretkey")) {
						FileUtils.set(act, text, Constants.ZALO_APP_SECRET);
					} else if (tagname.equalsIgnoreCase("gameID")) {
						FileUtils.set(act, text, Constants.GAMEID);
					} else if (tagname.equalsIgnoreCase("serectkey")) {
						FileUtils.set(act, text, Constants.SECRECTKEY_PAYMENT);
					} else if (tagname.equalsIgnoreCase("paymentprivatekey1")) {
						FileUtils.set(act, text, Constants.PAYMENTPRIVATE_KEY1);
					} else if (tagname.equalsIgnoreCase("paymentappid")) {
						FileUtils.set(act, text, Constants.PAYMENT_APP_ID);
					} else if (tagname.equalsIgnoreCase("fbID")) {
						FileUtils.set(act, text, Constants.FB_APPID);
					}
					break;
				default:
					break;
				}
				// next() advances to the following event; the loop stops at END_DOCUMENT, and a
				// parse or I/O error ends it early, leaving only the keys saved so far.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// Inserts the bitmap into the shared image store with the title "Title"; a null path from
		// the insert is returned as a null Uri.
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return path == null ? null : Uri.parse(path);
	}

	public String getRealPathFromURI(Activity act, Uri uri) {
		Cursor cursor = act.getContentResolver().query(uri, null, null, null,
				null);
		try {
			// An empty result returns null, and the finally block closes the cursor on every path.
			if (!cursor.moveToFirst())
				return null;
			// Reads the DATA column of the first row, which holds the file path for media-store
			// image rows.
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			return cursor.getString(idx);
		} finally {
			cursor.close();
		}
	}

	public String getpath() {
		// Builds a fixed path to image.jpg at the root of external storage.
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "image.jpg");
		String path = file.getAbsolutePath();
		return path;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenOrientation(Activity act) {
		int rotation = act.getWindowManager().getDefaultDisplay()
				.getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) && height > width
				|| (rotation == Surface.ROTATION_90
						|| rotation == Surface.ROTATION_270) && width > height) {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				Log.e("Check orientation screen",
						"Unknown screen orientation. Defaulting to "
								+ "portrait.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				Log.e("Check orientation screen",
						"Unknown screen orientation. Defaulting to "
								+ "landscape.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			}
		}
		return orientation;
	}

	public static void MTOTracking(final Context act){
		try{
			boolean isforeground = Foreground.get().isForeground();
			System.out.println("======MTOTracking=====");
			System.out.println("======MTOTracking: isForeground " +
			isforeground);
			// Tracking is scheduled only when the app is in the foreground at the moment of this
			// call; it is not checked again when the timer ends.
			if(isforeground){
				// Counts down 5 seconds with a tick each second, each tick printing the whole
				// seconds left.
				new CountDownTimer(5000, 1000) {
					@Override
		            public void onTick(long millisUntilFinished) {
		            	System.out.println("======MTOTracking:" + millisUntilFinished/1000);
		            }

					@Override
					public void onFinish() {
						try{
							// Get last userID
							String userID = FileUtils.get(act, "MTO_TRACKING_UID");
							String type = FileUtils.get(act, "MTO_TRACKING_SOCIALTYPE");
							// The log is sent only when both the stored user ID and the social
							// type are present; any exception is printed and dropped.
							if (userID != null && type != null) {
								LogIUtils.sendLog(userID, type, act, true);
								System.out.println("======MTOTracking: MTOTracking has done!");
							}
						}catch (Exception e){
							System.out.println("======MTOTracking===== "
							+ e.getMessage());
						}
					}
		        }.start();
				
			}
		}catch(Exception e){
			System.out.println("Error in MTOTRACKING: " + e.getMessage());
		}
		
	}
}
