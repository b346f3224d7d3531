/*
 * Wraps Zalo social actions behind one login step that produces an access token: inviting friends,
 * sharing to the feed, sending an image message and listing friends. On Android 6.0 and later most
 * public actions first run ExecuteRequestRuntime and continue only from its onCompleted callback.
 * Each handle method then calls ZaloLogin. ZaloLogin either validates a cached OAuth code with
 * AuthenticateByZalo, or opens M6_ZaloLoginActivity and waits on the static zalotaskcompleted
 * callback, and GetAccesToken then exchanges the code for a token. The act and ZaloAppID fields,
 * the static socialzalotaskcomplete listener and the static loading dialog are shared state, so
 * each flow sets them before the asynchronous steps read them.
 */
package vn.com.quadeno.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.M6_ZaloLoginActivity;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_SocialZaloTaskCompleted;
import com.android.m6.guestlogin.listener.M6_ZaloTaskCompleted;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.utils.ConnectivityHelper;
import com.android.m6.guestlogin.utils.Debug;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.Item;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZLSocialManagement extends BaseActivity {
	private static final String appPackageName = "com.ralravel.zalo";
	/**
	 * Parsed from Constants.ZALO_APP_ID by each flow, or taken from the argument in
	 * GetZLFriendList and UploadPhotoToZalo, then read by later URLs and intent extras; a later
	 * flow on the same object overwrites it.
	 */
	private long ZaloAppID = 0;
	/**
	 * Static slot assigned right after a login screen is started, replacing any earlier one, so
	 * only the most recent pending login can receive a code.
	 */
	public static M6_ZaloTaskCompleted zalotaskcompleted;
	/**
	 * Static slot each flow replaces with a wrapper around its caller's listener;
	 * getImageFromStorage reports its outcomes only through this slot, so it must hold the current
	 * flow's wrapper when that method runs.
	 */
	public static M6_SocialZaloTaskCompleted socialzalotaskcomplete;
	/**
	 * Name of the private preferences file that holds the cached social login under the keys
	 * oauthcode, userId and channel.
	 */
	private static final String ZALO_LOGIN_SOCIAL = ".5a616c6f4c6f67696e536f6369616c";
	/**
	 * Last activity handed to any entry point; ZaloLogin reads FileUtils values through it, and
	 * several callbacks build intents from it rather than from their own parameter.
	 */
	private Activity act;
	/**
	 * ZLFriendList starts it empty and GetAllFriendList appends to it page after page;
	 * GetZLFriendList replaces it.
	 */
	private ArrayList<Item> friendlistdata = new ArrayList<Item>();
	/**
	 * Error code and message passed to onFailure when the runtime permission request is cancelled.
	 */
	private final String REQUEST_PERMISSION_RUNTIME_FAILED = "50000";
	private final String MESSAGE_REQUEST_PERMISSION_RUNTIME_FAILED = "Request permission runtime failed";
	/**
	 * Filter values for ZLFriendList, compared case-insensitively in GetAllFriendList; any value
	 * other than the last two, ALL_FRIENDS included, keeps every friend.
	 */
	public static final String ALL_FRIENDS = "ALL_FRIENDS";
	public static final String USER_IN_APP = "USER_IN_APP";
	public static final String NON_USER_APP = "NON_USER_APP";
	/**
	 * Static, so one dialog is shared by all flows and nested steps; a new one is created only
	 * when none is showing.
	 */
	private static LoadingDialog loading = null;
	
	//InviteFriends for all app users
	public void ZaloInviteFriend(final Activity _act,M6_SocialZaloTaskCompleted listener) throws UnsupportedEncodingException{
		// Logs in, then opens UploadPhotoActivity in "invite" mode with empty message and image
		// path; a login failure reports onFailure with empty code and message.
		act = _act;
		// A configured app ID that is not a number throws NumberFormatException here, before any
		// login starts.
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));
		ZaloLogin(_act,new onGetAccessTokenCompleted() {
			@Override
			public void onComplete(long uID,String accessToken) {
					Intent intent = new Intent(act,UploadPhotoActivity.class);
					intent.putExtra("userID", String.valueOf(uID));
			        intent.putExtra("accessToken", accessToken);
			        intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
			        intent.putExtra("mgs", "");
			        intent.putExtra("imagepath", "");
			        intent.putExtra("ischeck", "invite");
			        act.startActivity(intent);
			}

			@Override
			public void onFailure() {//access token
				listener.onFailure("", "");
			}
        });
		// The wrapper is assigned after ZaloLogin is called, and it replaces the wrapper of any
		// earlier flow.
		socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {

			@Override
			public void onComplete(JSONObject data) {
				listener.onComplete(data);
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				listener.onFailure(errorCode, errorMessage);
			}
		};
	}

	/*Invite friends with a message and an image*/
	public void ZaloInviteFriend(final Activity _act,final String yourmessage,final String imagepath,final M6_SocialZaloTaskCompleted listener) throws UnsupportedEncodingException{
		// On API 23 and later the invite continues only from onCompleted, whatever boolean it
		// receives; a cancel reports code 50000. Every action here uses request code 16.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int requestCode = 16;
			ExecuteRequestRuntime(_act, requestCode, new IRequestPermisionListener() {
				@Override
				public void onCompleted(boolean arg0) {
					handleZaloInviteFriend(_act,yourmessage,imagepath,listener);
				}
				@Override
				public void onCancel() {
					listener.onFailure(REQUEST_PERMISSION_RUNTIME_FAILED, MESSAGE_REQUEST_PERMISSION_RUNTIME_FAILED);
				}
			});
		}else{
			// Below API 23 the handler runs straight away, with no runtime request.
			handleZaloInviteFriend(_act,yourmessage,imagepath,listener);
		}
	}

	/**
	 * Feed share without a preset message or image; the mode "sharefeed" is passed to
	 * UploadPhotoActivity with empty extras.
	 */
	public void ZaloShareFeed(final Activity _act,M6_SocialZaloTaskCompleted listener){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int requestCode = 16;
			ExecuteRequestRuntime(_act, requestCode, new IRequestPermisionListener() {
				
				@Override
				public void onCompleted(boolean arg0) {
					handleZaloShareFeed(_act,listener);
				}
				@Override
				public void onCancel() {
					listener.onFailure(REQUEST_PERMISSION_RUNTIME_FAILED, MESSAGE_REQUEST_PERMISSION_RUNTIME_FAILED);
				}
			});
		}else{
			handleZaloShareFeed(_act,listener);
		}
	}

	/*get friend list filtered by type (users of the app, non-users or all)*/
	public void ZLFriendList(final Activity _act, final String Pos, final String count, final String type,final onZLFriendList listener){
		act = _act;
		friendlistdata = new ArrayList<Item>();
		// The app ID must be set before the login callback runs, because GetAllFriendList builds
		// its URL from this field.
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));	
		
		ZaloLogin(_act,new onGetAccessTokenCompleted() {
			
			@Override
			public void onComplete(long uID, String accessToken) {
				// pos and count are strings that are put into the query URL as given, and count
				// must parse as an int.
				GetAllFriendList(_act, Pos, count, accessToken,type, new onGetFriendListCompleted() {
					@Override
					public void onFailure() {
						listener.onFailure();
					}

					@Override
					public void onComplete(ArrayList<Item> listitem, int countitem,boolean isLastestItem) {
						// Only the accumulated list is forwarded; the last page's size and the
						// last-page flag are dropped.
						listener.onComplete(listitem);
					}
				});
			}
			
			@Override
			public void onFailure() {
				listener.onFailure();
			}
		});
		
	}
	
	/*Get All friend list in Zalo (user who are using app or not)*/
	private void GetAllFriendList(final Activity _activity,final String pos,final String count,final String _accessToken,final String type,final onGetFriendListCompleted listener){
		// A non-numeric count throws NumberFormatException before any request is sent.
		final int countMax = Integer.parseInt(count);
		// Each call fetches one page. For example, with pos "0" and count "50", a full page of 50
		// leads to a call with pos "50", and a later page of 20 ends the listing.
		String url = "https://openapi.zaloapp.com/query?act=lstfri&appid="+ ZaloAppID +"&accessTok="+_accessToken+"&pos="+pos+"&count="+count+"&version=2";
		M6_HTTPModel.doGet(url, new M6_HTTPListener() {
			
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					// The body is decoded with the platform default charset.
					JSONObject object = new JSONObject(new String(bytes));
					JSONArray res = object.getJSONArray("result");
					for (int j = 0; j < res.length(); j++) {
						// getString throws JSONException when a friend lacks any of the four
						// fields, so one incomplete entry fails the whole listing.
						final 	JSONObject user = res.getJSONObject(j);
						String _avatar = user.getString("avatar");
						String _displayName = user.getString("displayName");
						// usingApp is compared as the text "true" or "false"; org.json getString
						// coerces a JSON boolean to that text.
						String _isusingApp = user.getString("usingApp");
						String _userId = user.getString("userId");
						// The filter is applied per page, but paging is decided by the raw page
						// length, so a page can add no items and still lead to the next request.
						if(type.equalsIgnoreCase(USER_IN_APP)){
							if(_isusingApp.equals("true"))
							friendlistdata.add(new Item(_displayName, _avatar,_userId, _isusingApp, false));
						}else if(type.equalsIgnoreCase(NON_USER_APP)){
							if(_isusingApp.equals("false"))
							friendlistdata.add(new Item(_displayName, _avatar,_userId, _isusingApp, false));
						}else{
							friendlistdata.add(new Item(_displayName, _avatar,_userId, _isusingApp, false));
						}
					}
					// Full pages go on to the next one; the last page delivers every friend once.
					if(res.length() < countMax)
					{
						listener.onComplete(friendlistdata,res.length(),true);
						return;
					}
					// Next offset: pos "50" with count "50" gives "50" + 50 = "100".
					int iPos = Integer.parseInt(pos);
					int intTmp = iPos + countMax;
					String posTmp = String.valueOf(intTmp);
					// Recursion starts from inside the success callback and reuses the same
					// listener, token and type, so every friend collects in friendlistdata until a
					// short page arrives.
					GetAllFriendList(_activity,posTmp, count, _accessToken, type, listener);
				} catch (JSONException e) {
					Log.d("DMX","Exception in zaloGetFriendList="+e.getMessage());
					listener.onFailure();
				}
			}
			
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// A network failure on any page shows a toast and drops the friends gathered so
				// far.
				Toast.makeText(_activity, "Error Network. Please try it again!",Toast.LENGTH_LONG).show();
				listener.onFailure();
			}
		});
	}
	
	/*Share feed with message and image to user timeline*/
	public void ZaloShareFeed(final Activity _act,final String yourmessage,final String imagepath,final M6_SocialZaloTaskCompleted listener){
		// Same permission gate as the other actions; message and image path go on unchanged to the
		// handler.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int requestCode = 16;
			ExecuteRequestRuntime(_act, requestCode, new IRequestPermisionListener() {
				@Override
				public void onCompleted(boolean arg0) {
					handleZaloShareFeed(_act,yourmessage,imagepath,listener);
				}
				@Override
				public void onCancel() {
					listener.onFailure(REQUEST_PERMISSION_RUNTIME_FAILED, MESSAGE_REQUEST_PERMISSION_RUNTIME_FAILED);
				}
			});
		}else{
			handleZaloShareFeed(_act,yourmessage,imagepath,listener);
		}
	}

	/**
	 * Image message without a preset image; UploadPhotoActivity is opened in "sendimagemgs" mode.
	 */
	public void ZaloSendImageMgs(final Activity _act,M6_SocialZaloTaskCompleted listener){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int requestCode = 16;
			ExecuteRequestRuntime(_act, requestCode, new IRequestPermisionListener() {

				@Override
				public void onCompleted(boolean arg0) {
					handleSendImgMgs(_act,listener);
				}

				@Override
				public void onCancel() {
					listener.onFailure(REQUEST_PERMISSION_RUNTIME_FAILED, MESSAGE_REQUEST_PERMISSION_RUNTIME_FAILED);

				}
			});
		}else{
			handleSendImgMgs(_act,listener);
		}
	}

	/*Send image to Zalo chat screen*/
	public void ZaloSendImageMgs(final Activity _act,final String yourmessage,final String imagepath,final M6_SocialZaloTaskCompleted listener){
		// Unlike the overload without message and image path, this one does not go through the
		// runtime permission request.
		act = _act;
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));
		
		ZaloLogin(_act,new onGetAccessTokenCompleted() {
			
			@Override
			public void onComplete(long uID,String accessToken) {
					Intent intent = new Intent(act,UploadPhotoActivity.class);
					intent.putExtra("userID", String.valueOf(uID));
			        intent.putExtra("accessToken", accessToken);
			        intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
			        // Both strings must be non-null, since isEmpty is called on them; an empty
			        // string is passed on as empty.
			        intent.putExtra("mgs", yourmessage.isEmpty() ? "" : yourmessage);
			        intent.putExtra("imagepath", imagepath.isEmpty() ? "" : imagepath);
			        intent.putExtra("ischeck", "sendimagemgs");
			        act.startActivity(intent);
			}

			@Override
			public void onFailure() {//Access token
				listener.onFailure("", "");
			}
        });
		
		socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {
			
			@Override
			public void onComplete(JSONObject data) {
				listener.onComplete(data);
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				listener.onFailure(errorCode, errorMessage);
			}
		};
	}

	/**
	 * Returns true when getPackageInfo finds the named package, and false when it throws
	 * NameNotFoundException.
	 */
	private boolean appInstalledOrNot(Activity act,String uri) {
	    PackageManager packageManager = act.getPackageManager();
	    boolean app_installed = false;
	    try {
	        packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}

	//Get access token 
	public void ZaloLogin(
			final Activity atv,
			final onGetAccessTokenCompleted listener) {
		// Resolves an OAuth code and hands the resulting access token to the listener. A channel
		// of "ZL" saved by the game login wins: its token and userId are copied into the social
		// preferences and then validated. Otherwise the cached social values are used, and the
		// literal string "null" counts as absent. Values are read through the act field, set here
		// to atv.
		act = atv;
		String channel = "";
		String oauthcode = "";

		// getLastestSupport is called twice per key; a null result becomes an empty string, so the
		// comparison below never sees null.
		String channelZLFromLoginGame = FileUtils.getLastestSupport(act, "channel") == null ? "" : FileUtils.getLastestSupport(act, "channel").toString();
		// The comparison ignores case, so "zl" also selects the game-login branch.
		if(channelZLFromLoginGame.equalsIgnoreCase("ZL")){
			channel = FileUtils.getLastestSupport(act, "channel") == null ? "" : FileUtils.getLastestSupport(act, "channel").toString();
			oauthcode = FileUtils.getLastestSupport(act, "token") == null ? "" : FileUtils.getLastestSupport(act, "token").toString();
			// The token from the game login is saved as the oauthcode, and storeZaloLoginSocial
			// always writes "ZL" as the channel.
			storeZaloLoginSocial(atv, oauthcode, (FileUtils.getLastestSupport(act, "userId") == null ? "" : FileUtils.getLastestSupport(act, "userId").toString()));
		}else{
			// Each preference is read up to three times; both null and the text "null" leave the
			// value empty.
			channel = ((getZaloLoginSocial(atv, "channel"))!=null && !(getZaloLoginSocial(atv, "channel").equalsIgnoreCase("null"))) ? getZaloLoginSocial(atv, "channel") : "";
			oauthcode = ((getZaloLoginSocial(atv, "oauthcode"))!=null && !(getZaloLoginSocial(atv, "oauthcode").equalsIgnoreCase("null"))) ? getZaloLoginSocial(atv, "oauthcode") : "";
		}
		
		// Validation runs even when the oauthcode is empty, as long as the channel is set;
		// otherwise the login screen is the only path to a token.
		if (channelZLFromLoginGame.equalsIgnoreCase("ZL") || !channel.equalsIgnoreCase(""))
		{
			System.out.println("Chanel value is not null");
			AuthenticateByZalo(atv,channel,oauthcode,listener);
		} else {
			// Opened with issocial set to true; the callback is registered right after, and it
			// replaces any callback already waiting.
			Intent mIntent = new Intent(atv,M6_ZaloLoginActivity.class);
			mIntent.putExtra("issocial", true);
			atv.startActivity(mIntent);
			
			zalotaskcompleted = new M6_ZaloTaskCompleted(){

				@Override
				public void onComplete(long uID, String OAuthCode) {
					try{
					      System.out.println("Login Zalo successfully!");
						  // Saving the code and uid lets the next ZaloLogin take the validation
						  // path instead of showing the screen again.
						  storeZaloLoginSocial(atv,OAuthCode, String.valueOf(uID));
						  GetAccesToken(act,uID, OAuthCode, listener);
					     }
					     catch(UnsupportedEncodingException e)
					     {
					      e.printStackTrace();
					     }
				}

				@Override
				public void onCancel(){
					// A cancelled login reaches the caller as onFailure with no details.
					listener.onFailure();
				}
				
			
			};
		}
	}
	
	//get access token from OAuthCode
	private void AuthenticateByZalo(final Activity act,final String channel,final String _OAuthCode, final onGetAccessTokenCompleted listener){
		// The app ID is sent as the string from Constants, with the OAuth code as the second form
		// field.
		String zaloappid = Constants.ZALO_APP_ID(act);
		RequestParams params = new RequestParams();
    	params.put("app_id", String.valueOf(zaloappid));
    	params.put("code",_OAuthCode);
    	
    	M6_HTTPModel.doPost("https://oauth.zaloapp.com/v2/mobile/validate_oauth_code", params, new M6_HTTPListener() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				JSONObject json = null;
				try {
					json = new JSONObject(new String(response));
					JSONObject  data = json.getJSONObject("data");
					// A response without a data object or a uid throws JSONException here and
					// leads to the re-login branch below.
					final String uID =data.getString("uid");
					System.out.println("Result: "+json);
					
					// error is read only after data and uid have parsed.
					String errorcode = json.getString("error");
					// A token is requested only when error is "0" and the uid from the server
					// equals the cached userId, compared ignoring case.
					final String UserID = getZaloLoginSocial(act, "userId");
					if(errorcode.equalsIgnoreCase("0") && UserID.equalsIgnoreCase(uID))
					{
						 try {
							   GetAccesToken(act,Long.parseLong(uID), _OAuthCode, listener);
							  } catch (UnsupportedEncodingException e) {
							   e.printStackTrace();
							  }
					}else{
						// A rejected code or a uid mismatch opens the login screen again, this
						// time without the issocial extra.
						Intent mIntent = new Intent(act,M6_ZaloLoginActivity.class);
						act.startActivity(mIntent);
						
						zalotaskcompleted = new M6_ZaloTaskCompleted(){

							@Override
							public void onComplete(long uID, String OAuthCode) {
								try{
									  // The new code and uid overwrite the cached ones before the
									  // token request.
									  storeZaloLoginSocial(act,OAuthCode, String.valueOf(uID));
									  GetAccesToken(act,uID, OAuthCode, listener);
								     }
								     catch(UnsupportedEncodingException e)
								     {
								      e.printStackTrace();
								     }
							}

							@Override
							public void onCancel() {
								listener.onFailure();
							}
							
						
						};
					}
					
				} catch (JSONException e) {
					// A body that cannot be parsed is handled like a rejected code: the user is
					// sent back to log in.
					System.out.println("Error: "+e.getMessage());
					Intent mIntent = new Intent(act,M6_ZaloLoginActivity.class);
					act.startActivity(mIntent);
					
					zalotaskcompleted = new M6_ZaloTaskCompleted(){

						@Override
						public void onComplete(long uID, String OAuthCode) {
							try{
								  storeZaloLoginSocial(act,OAuthCode, String.valueOf(uID));
								  GetAccesToken(act,uID, OAuthCode, listener);
							     }
							     catch(UnsupportedEncodingException e)
							     {
							      e.printStackTrace();
							     }
						}

						@Override
						public void onCancel() {
							listener.onFailure();
						}
						
					
					};
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable e) {
				// A network failure shows a toast and fails the caller without retrying.
				Toast.makeText(act, "Error Network. Please try it again!", Toast.LENGTH_LONG).show();
				listener.onFailure();
			}
		});
	}
	
	/**
	 * Exchanges an OAuth code for an access token. The uID is passed through to the listener
	 * unchanged. A response without access_token calls onFailure, and a network failure shows a
	 * toast and calls onFailure.
	 */
	public void GetAccesToken(
			final Activity activity, final long _uID,
			final String _OAuthCode, final onGetAccessTokenCompleted listener)
			throws UnsupportedEncodingException {

		// App ID, app secret and code are joined into the query string as given.
		String url = "https://oauth.zaloapp.com/v2/access_token?app_id="
				+ Constants.ZALO_APP_ID(activity) + "&app_secret="
				+ Constants.APP_SECRET(activity) + "&code=" + _OAuthCode;

		M6_HTTPModel.doGet(url, new M6_HTTPListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				JSONObject jsondata = null;

				try {
					jsondata = new JSONObject(new String(response));
					String accessToken = jsondata.getString("access_token");
					listener.onComplete(_uID, accessToken);
				} catch (JSONException e) {
					// jsondata is still null here when the body itself was not JSON.
					System.out.println("Error in get access token: "
							+ jsondata);
					listener.onFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				Toast.makeText(activity, "Error Network. Please try it again!",
						Toast.LENGTH_LONG).show();
				listener.onFailure();
			}
		});
	}

	/**
	 * Fetches one page only and never recurses. Only friends whose usingApp is "false" are kept,
	 * and the page result replaces friendlistdata.
	 */
	public void GetZLFriendList(String zaloappid,final Activity _activity,String pos,final String count,final String _accessToken,final onGetFriendListCompleted listener){
		final int countMax = Integer.parseInt(count);
		// Long.valueOf throws NumberFormatException for a non-numeric app ID, before any request
		// is sent.
		ZaloAppID = Long.valueOf(zaloappid);
		String url = "https://openapi.zaloapp.com/query?act=lstfri&appid="+ ZaloAppID +"&accessTok="+_accessToken+"&pos="+pos+"&count="+count+"&version=2";
		M6_HTTPModel.doGet(url, new M6_HTTPListener() {
			
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject object = new JSONObject(new String(bytes));
					JSONArray res = object.getJSONArray("result");
					// Each page starts a fresh list, so the listener gets only this page's
					// matching friends.
					friendlistdata = new ArrayList<Item>();
					for (int j = 0; j < res.length(); j++) {
						final 	JSONObject user = res.getJSONObject(j);
						String _avatar = user.getString("avatar");
						String _displayName = user.getString("displayName");
						String _isusingApp = user.getString("usingApp");
						String _userId = user.getString("userId");
						if(_isusingApp.equals("false"))
						friendlistdata.add(new Item(_displayName, _avatar,_userId, _isusingApp, false));
					}
					// With count "10", a page of 10 entries reports last as false and a page of 7
					// reports it as true; the second argument is always the raw page size.
					if(res.length() < countMax)
					{
						int iPos = Integer.parseInt(pos);
						iPos += countMax;
						listener.onComplete(friendlistdata,res.length(),true);
					}else{
						listener.onComplete(friendlistdata,res.length(),false);
					}
				} catch (JSONException e) {
					listener.onFailure();
				}
			}
			
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				listener.onFailure();
			}
		});
	}

	/**
	 * Uploads the bitmap as JPEG at quality 100 in a multipart POST with the fields act, appid,
	 * accessTok, upload and package. The loading dialog is shown here, unless one is already
	 * showing, and stays up on success, so the listener's handling must dismiss it. A network failure shows a toast and calls
	 * onFailure.
	 */
	public void UploadPhotoToZalo(final String zaloappid,final String accesstoken,final Bitmap bitmap,final Activity act,final onUploadPhotoCompleted listener) throws Exception{
		try {
			//Show loading
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The dialog is posted to the UI thread because the upload may be requested
					// from a network callback.
					if (loading == null || !loading.isShowing() )
					{
						loading = new LoadingDialog(act, false, false);
						loading.show();
					} 
				}
			});
			// The app ID passed in overwrites the field.
			ZaloAppID = Long.valueOf(zaloappid);
			
			//check size of photo
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The whole bitmap is encoded again at full quality; only the resulting bytes are
			// uploaded.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] bitmapdata = stream .toByteArray();
			// The size is in whole kilobytes by integer division, and here it is only logged.
			int sizeofphoto = bitmapdata.length/1024;
			System.out.println("Image size in UploadPhotoToZalo: "+sizeofphoto);
			
			String packageName = act.getApplicationContext().getPackageName();
			
			RequestParams params = new RequestParams();
	        params.put("act", "image");
	        params.put("appid", ZaloAppID);
	        params.put("accessTok", accesstoken);
	        // The JPEG bytes are sent as the upload part under the file name "invite.png".
	        params.put("upload", new ByteArrayInputStream(bitmapdata), "invite.png");
	        // The package name of the calling app is sent with the upload.
	        params.put("package", packageName);
	        M6_HTTPModel.doPost("https://openapi.zaloapp.com/upload", params, new M6_HTTPListener() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					JSONObject json = null;
					try {
						json = new JSONObject(new String(response));
						
						System.out.println("Result: "+json);
						listener.onComplete(json,accesstoken);
					} catch (JSONException e2) {
						// A response that is not JSON only closes the dialog, and the listener is
						// not called.
						if(loading != null || loading.isShowing())
						{
							loading.dismiss();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
						Throwable e) {
					// The dismiss is posted to the UI thread, and the toast and onFailure follow
					// right away.
					act.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(loading != null || loading.isShowing())
							{
								loading.dismiss();
							}
						}
					});
					
					Toast.makeText(act, "Error Network. Please try it again!", Toast.LENGTH_LONG).show();
					listener.onFailure();
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while preparing the request, such as from compress or from parsing
			// the app ID, are logged and close the dialog without calling the listener.
			Log.e(e.getClass().getName(), e.getMessage());
			if(loading != null || loading.isShowing())
			{
				loading.dismiss();
			}	
		}
	}
	
	/**
	 * Receives the Zalo user id from login or validation together with the exchanged token.
	 */
	public interface onGetAccessTokenCompleted {
		void onComplete(long uID, String accessToken);
		void onFailure();
	}
	
	/**
	 * count is the raw size of the last page fetched, not the size of the filtered list;
	 * isLastestItem is true when that page was short.
	 */
	public interface onGetFriendListCompleted{
		void onComplete(ArrayList<Item> listitem,int count,boolean isLastestItem);
		void onFailure();
	}
	
	/**
	 * onComplete gets the parsed upload response and the token that was used for the upload.
	 */
	public interface onUploadPhotoCompleted{
		void onComplete(JSONObject jsondata,String accesstoken);
		void onFailure();
	}
	
	/**
	 * Result of ZLFriendList: every matching friend across all pages, or a single failure.
	 */
	public interface onZLFriendList{
		void onComplete(ArrayList<Item> listitem);
		void onFailure();
	}
	
	/**
	 * Writes all three keys with commit, which persists synchronously, and returns false if any
	 * step throws.
	 */
	private boolean storeZaloLoginSocial(Context ctx,String oauthcode,String userId){
		boolean stored = false;
		try {
            SharedPreferences settings = ctx.getSharedPreferences(ZALO_LOGIN_SOCIAL, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("oauthcode", oauthcode);
            editor.putString("userId", userId);
            editor.putString("channel", "ZL");
            editor.commit();
            stored = true;
        } catch (Exception ex) {
            stored = false;
        }
		return stored;
	}
	
	/**
	 * Returns null when the key is absent or the read throws; it is public static so other classes
	 * can read the cached login.
	 */
	public static String getZaloLoginSocial(Context ctx,String key){
		String value = null;
        try {
            SharedPreferences settings = ctx.getSharedPreferences(ZALO_LOGIN_SOCIAL, MODE_PRIVATE);
            value = settings.getString(key, null);
        } catch (Exception ex) {
            value = null;
        }
        return value;
	}

	private Bitmap decodeFile(File f) {
		Bitmap b = null;

		// Halving continues only while both sides stay at least twice this limit, so the shorter
		// side of the result stays at or above it.
		final int IMAGE_MAX_SIZE = 450; // max width/height to be resized to
		int scale = 1;

		try {
			// Decode image size and grab proportions
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Only the dimensions are read on this pass; no pixel memory is allocated.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Example: a 2000x1500 image passes at scale 1 (1000 and 750 are both at least 450)
			// and becomes scale 2; at scale 2, 1500/2/2 = 375 fails, so it is decoded at 1000x750.
			while (true) {
				if (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE
						&& o.outHeight / scale / 2 >= IMAGE_MAX_SIZE)
					scale *= 2;
				else
					break;
			}

			// decode with sample size
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize makes the decoder skip pixels, so the full image is never held in
			// memory.
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			// A file that is not an image decodes to null, which the caller checks.
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();

		} catch (IOException e) {
		}

		return b;
	}

	/**
	 * Public version of the image message flow without the runtime permission request; it opens
	 * UploadPhotoActivity in "sendimagemgs" mode.
	 */
	public void handleSendImgMgs(final Activity _act,final M6_SocialZaloTaskCompleted listener){
		act = _act;
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));

		ZaloLogin(_act,new onGetAccessTokenCompleted() {

			@Override
			public void onComplete(long uID,String accessToken) {
				Intent intent = new Intent(act,UploadPhotoActivity.class);
				intent.putExtra("userID", String.valueOf(uID));
				intent.putExtra("accessToken", accessToken);
				intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
				intent.putExtra("mgs", "");
				intent.putExtra("imagepath", "");
				intent.putExtra("ischeck", "sendimagemgs");
				act.startActivity(intent);
			}

			@Override
			public void onFailure() {//Access token
				listener.onFailure("", "");
			}
		});

		socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {

			@Override
			public void onComplete(JSONObject data) {
				listener.onComplete(data);
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				listener.onFailure(errorCode, errorMessage);
			}
		};
	}

	private void handleZaloInviteFriend(final Activity _act,final String yourmessage,final String imagepath,final M6_SocialZaloTaskCompleted listener){
		//Show loading
		_act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loading == null || !loading.isShowing() )
				{
					loading = new LoadingDialog(_act, false, false);
					loading.show();
				}
			}
		});
		act = _act;
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));
		// A null network type is treated as no connection; the flow then stops before any login.
		String networkconnection = ConnectivityHelper.CheckNetworkType(_act);
		if(networkconnection != null)
		{
			ZaloLogin(_act, new onGetAccessTokenCompleted() {
				@Override
				public void onComplete(long uID, String accessToken) {
					// From here getImageFromStorage owns the dialog and reports results through
					// socialzalotaskcomplete.
					getImageFromStorage(_act, imagepath, uID, accessToken,yourmessage);
				}
				@Override
				public void onFailure() {
					listener.onFailure("", "");
					if(loading != null || loading.isShowing())
					{
						loading.dismiss();
					}
				}
			});

			// Unlike the other flows, this wrapper also closes the dialog when a later step
			// reports failure.
			socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {

				@Override
				public void onComplete(JSONObject data) {
					listener.onComplete(data);
				}

				@Override
				public void onFailure(String errorCode, String errorMessage) {
					listener.onFailure(errorCode, errorMessage);
					if(loading != null || loading.isShowing())
					{
						loading.dismiss();
					}
				}
			};
		}else{
			// No connection: the dialog is closed, a warning is shown and the listener fails with
			// empty code and message.
			if(loading != null || loading.isShowing())
			{
				loading.dismiss();
			}
			Debug.showWarningMgs(_act, "Network Error");
			listener.onFailure("", "");
		}

	}

	/**
	 * Feed share without preset content: logs in and opens UploadPhotoActivity in "sharefeed" mode
	 * with empty message and path, and shows no dialog.
	 */
	private void handleZaloShareFeed(final Activity _act,final M6_SocialZaloTaskCompleted listener){
		act = _act;
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));
		
		ZaloLogin(_act,new onGetAccessTokenCompleted() {
			
			@Override
			public void onComplete(long uID,String accessToken) {
				System.out.println("Zalo login callback");
				Intent intent = new Intent(act,UploadPhotoActivity.class);
				intent.putExtra("userID", String.valueOf(uID));
			    intent.putExtra("accessToken", accessToken);
			    intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
			    intent.putExtra("mgs", "");
			    intent.putExtra("imagepath", "");
			    intent.putExtra("ischeck", "sharefeed");
			    act.startActivity(intent);
			}

			@Override
			public void onFailure() {//access token
				listener.onFailure("", "");
			}
	    });
		
				socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {
				
				@Override
				public void onComplete(JSONObject data) {
					listener.onComplete(data);
				}

				@Override
				public void onFailure(String errorCode, String errorMessage) {
					listener.onFailure(errorCode, errorMessage);
				}
			};
	}

	/*Share feed with message and image to feed*/
	private void handleZaloShareFeed(final Activity _act,final String yourmessage,final String imagepath,final M6_SocialZaloTaskCompleted listener){
		act = _act;
		ZaloAppID = Long.parseLong(Constants.ZALO_APP_ID(_act));
		
		ZaloLogin(_act,new onGetAccessTokenCompleted() {
			
			@Override
			public void onComplete(long uID,String accessToken) {
				System.out.println("Zalo login callback");
				Intent intent = new Intent(act,UploadPhotoActivity.class);
				intent.putExtra("userID", String.valueOf(uID));
		        intent.putExtra("accessToken", accessToken);
		        intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
		        intent.putExtra("mgs", yourmessage);
		        intent.putExtra("imagepath", imagepath);
		        intent.putExtra("ischeck", "sharefeed");
		        act.startActivity(intent);
			}

			@Override
			public void onFailure() {//access token
				listener.onFailure("", "");
			}
	    });
		
				socialzalotaskcomplete = new M6_SocialZaloTaskCompleted() {
				
				@Override
				public void onComplete(JSONObject data) {
					listener.onComplete(data);
				}

				@Override
				public void onFailure(String errorCode, String errorMessage) {
					listener.onFailure(errorCode, errorMessage);
				}
			};
	}
	
	/**
	 * A directory path opens UploadPhotoActivity in "invite" mode with that path. An existing file
	 * is downscaled, re-encoded as JPEG and uploaded; then the first ten friends are fetched and
	 * ZaloInviteFriendActivity is opened with the photo ID. Every branch dismisses the loading
	 * dialog when it hands on or stops; each that stops reports onFailure to the flow's listener
	 * through socialzalotaskcomplete. Intents are built from the act field.
	 */
	private void getImageFromStorage(final Activity _act,final String imagepath,final long uID,final String accessToken,final String yourmessage){
		// The path is tested first as a directory and then as a file; a path that does not exist
		// goes to the last branch.
		File file = new File(imagepath);
		Bitmap bitmap;
		//check if exist folder
		if(file.exists() && file.isDirectory())
		{
			if(loading != null && loading.isShowing())
			{
				loading.dismiss();
			}
			// A directory is handed to UploadPhotoActivity in "invite" mode, together with the
			// message and the path.
			Intent intent = new Intent(act,UploadPhotoActivity.class);
			intent.putExtra("userID", String.valueOf(uID));
	        intent.putExtra("accessToken", accessToken);
	        intent.putExtra("zaloAppID", String.valueOf(ZaloAppID));
	        intent.putExtra("mgs", yourmessage.isEmpty() ? "" : yourmessage);
	        intent.putExtra("imagepath", imagepath.isEmpty() ? "" : imagepath);
	        intent.putExtra("ischeck", "invite");
	        act.startActivity(intent);
		}else if(file.exists())//if file is image not folder
		{
			// decodeFile downscales large images before the size check, so the limit applies to
			// the reduced copy.
			bitmap = decodeFile(new File(imagepath));
			// A file that is not a decodable image ends the flow like a missing one.
			if(bitmap == null)
			{
				if(loading != null && loading.isShowing())
				{
					loading.dismiss();
				}
				Debug.showErrorMgs(_act, "Image path: "+imagepath+" is not an image!");
				socialzalotaskcomplete.onFailure("", "Image path: "+imagepath+" is not an image!");
				return;
			}
		
		 //check the file that have a right size
	     ByteArrayOutputStream stream = new ByteArrayOutputStream();
	     // The size is measured on the JPEG of the reduced bitmap, not on the original file.
	     bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	     byte[] imageInByte = stream.toByteArray();
	     int sizeofphoto = imageInByte.length/1024;
	     System.out.println("Image size: "+sizeofphoto);
	     
	     // Example: 1,100,000 bytes gives 1074 KB and is rejected; 1,000,000 bytes gives 976 KB
	     // and is uploaded.
	     if(sizeofphoto >= 1024 ){
				if(loading != null && loading.isShowing())
				{
					loading.dismiss();
				}
				Debug.showWarningMgs(_act,"Size of photo must be less than 1MB. Please choose another photo!");
				socialzalotaskcomplete.onFailure("", "Size of photo must be less than 1MB. Please choose another photo!");
		 }else{
						   try {
							    // The upload uses the act field as its activity and the token from
							    // login.
							    UploadPhotoToZalo(String.valueOf(ZaloAppID), accessToken, bitmap, act,new onUploadPhotoCompleted() {
									
									@Override
									public void onFailure() {
										socialzalotaskcomplete.onFailure("", "Error Network. Please try it again!");
									}
									
										@Override
										public void onComplete(JSONObject jsondata,final String accesstoken) {
									
											try {
														// error must be "0" for the result field to be read
														// as the uploaded photo's ID.
														int errorcode = Integer.parseInt(jsondata.getString("error"));
														if(errorcode == 0){
															final String photoID = jsondata.getString("result");
															// Only the first page of ten friends who do not use
															// the app is fetched before the invite screen opens.
															GetZLFriendList(String.valueOf(ZaloAppID),act,"0", "10", accessToken, new onGetFriendListCompleted() {
																
																@Override
																public void onFailure() {
																	if(loading != null || loading.isShowing())
																	{
																		loading.dismiss();
																	}
																	socialzalotaskcomplete.onFailure("", "Error Network. Please try it again!");
																}
																
																@Override
																public void onComplete(final ArrayList<Item> listitem,final int count,final boolean isLastestItem) {
																		// The dismiss is posted to the UI thread because
																		// this callback comes from the HTTP layer.
																		_act.runOnUiThread(new Runnable() {
																			
																			@Override
																			public void run() {
																				if(loading != null || loading.isShowing())
																				{
																					loading.dismiss();
																				}
																			}
																		});
																		// The invite screen receives the page size and the
																		// last-page flag as strings, together with the photo
																		// ID and the token.
																		Intent intent = new Intent(_act,ZaloInviteFriendActivity.class);
																		intent.putParcelableArrayListExtra("friendlist", listitem);
																		intent.putExtra("photoID", photoID);
																		intent.putExtra("mgs", yourmessage);
																		intent.putExtra("ZaloAppID", String.valueOf(ZaloAppID));
																		intent.putExtra("userID", String.valueOf(uID));
																		intent.putExtra("accessToken", accessToken);
																		intent.putExtra("count", String.valueOf(count));
																		intent.putExtra("islatestitem", String.valueOf(isLastestItem));
																		act.startActivity(intent);
																}
															});
														}else{
															// A non-zero error shows the raw response and
															// reports it with that error code.
															Debug.showErrorMgs(act, "Error: "+jsondata.toString());
															if(loading != null || loading.isShowing())
															{
																loading.dismiss();
															}
															socialzalotaskcomplete.onFailure(String.valueOf(errorcode), jsondata.toString());
														}
													} catch (JSONException e) {
														// A missing error or result field closes the dialog
														// and reports the exception message.
														e.printStackTrace();
														if(loading != null || loading.isShowing())
														{
															loading.dismiss();
														}
														socialzalotaskcomplete.onFailure("", e.getMessage());
													}
												}
										});
							  } catch (Exception e) {
								e.printStackTrace();
							  }
									}
		}else{
			// A path that does not exist closes the dialog and reports "not found" through the
			// shared listener.
			if(loading != null || loading.isShowing())
			{
				loading.dismiss();
			}
			Debug.showErrorMgs(_act, "Image path: "+imagepath+" not found!");
			socialzalotaskcomplete.onFailure("", "Image path: "+imagepath+" not found!");
		}
		
		
	}
}
