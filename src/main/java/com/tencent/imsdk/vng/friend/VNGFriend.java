/*
 * Implements the friend operations of IMFriendBase on top of M6_LoginManager and
 * ZLSocialManagement. initialize must run first. It stores the context that the later calls cast
 * to Activity and use to post work to the UI thread, and it creates the IMInnerStat that
 * reportEvent needs. getFriends requests a Facebook friend list and turns the JSON array into an
 * IMFriendResult through convertIMFriendResult. invite reads a type from the content's extraJson
 * and routes to fbInvite or zaloInvite, which map each library outcome onto onSuccess, onError or
 * onCancel. The three send methods only log.
 */
package com.tencent.imsdk.vng.friend;

import static com.tencent.imsdk.vng.VNGConstants.IMSDK_ERROR_THIRD;
import static com.tencent.imsdk.vng.VNGConstants.IMSDK_INITIALIZE_ERROR;
import static com.tencent.imsdk.vng.VNGConstants.IMSDK_INVALID_ARGUMENT_ERROR;
import static com.tencent.imsdk.vng.VNGConstants.IMSDK_SUCCESS;
import static com.tencent.imsdk.vng.VNGConstants.IMSDK_SYSTEM_ERROR;

import android.app.Activity;
import android.content.Context;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.listener.M6_FBInviteTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBTaskCompleted;
import com.android.m6.guestlogin.listener.M6_SocialZaloTaskCompleted;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMFriendBase;
import com.tencent.imsdk.sns.base.IMFriendContent;
import com.tencent.imsdk.sns.base.IMFriendInfo;
import com.tencent.imsdk.sns.base.IMFriendResult;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.T;
import com.tencent.imsdk.vng.VNGConstants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.social.ZLSocialManagement;

public class VNGFriend extends IMFriendBase {

	/**
	 * Set by initialize. getFriends, invite, fbInvite and zaloInvite cast it to Activity, so a
	 * non-null context must be an Activity by the time they run.
	 */
	private Context mContext;
	/**
	 * Created lazily by initZaloManager on the first Zalo invite, then reused by every later
	 * invite.
	 */
	private ZLSocialManagement mZLSocialManagement;
	/**
	 * Created once by the first initialize. Both reportEvent overloads return without reporting
	 * while it is still null.
	 */
	protected IMInnerStat mInnerStat;

	// 第三方好友数据
	private static final String FRIEND_NAME = "name";
	private static final String FRIEND_ID = "id";

	/**
	 * These three keys form the nested path picture → data → url, from which convertIMFriendResult
	 * reads each friend's portrait.
	 */
	private static final String FRIEND_PICTURE = "picture";
	private static final String FRIEND_DATA = "data";
	private static final String FRIEND_URL = "url";

	/**
	 * invite reads this key from extraJson and compares its value with the two type strings below
	 * using equals, so "Zalo" or "FACEBOOK" do not match.
	 */
	private static final String INVITE_TYPE_KEY = "mtosocialtype";
	private static final String INVITE_TYPE_FACEBOOK = "facebook";
	private static final String INVITE_TYPE_ZALO = "zalo";

	/**
	 * Returns true when the array is null or has no elements. convertIMFriendResult then returns
	 * null instead of building a result.
	 */
	private boolean JsonArrayIsNull(JSONArray jsonArray)
	{
		return jsonArray == null || jsonArray.length() <= 0 || "" == jsonArray.toString();
	}

	/**
	 * Only the first call constructs the manager; later calls keep the same instance.
	 */
	private void initZaloManager()
	{
		if(mZLSocialManagement == null)
			mZLSocialManagement = new ZLSocialManagement();
	}
	/**
	 * Passes content.content as the invite link. Cancel and error are also sent to statistics
	 * before the callback runs; success goes straight to the callback.
	 */
	private void fbInvite(IMFriendContent content, final IMCallback<IMFriendResult> callback)
	{
		String link = content.content;
		M6_LoginManager.InviteFriendFB((Activity) mContext, link, new M6_FBInviteTaskCompleted() {
			@Override
			public void onCancel() {
				IMLogger.d("VNGFriend invitefb cancel");
				reportEvent("invitefb", "invitefb onCancel", "cancel", new Properties());
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException e) {
				IMLogger.d("VNGFriend invitefb exception = " + e.getMessage());
				// The exception carries IMSDK_SYSTEM_ERROR (3) first and IMSDK_ERROR_THIRD (9999)
				// for the later codes, with the Facebook exception's message as the last argument.
				IMException exception = new IMException(IMSDK_SYSTEM_ERROR, "invitefb failed", 
						IMSDK_ERROR_THIRD, IMErrorMsg.getMessageByCode(IMSDK_ERROR_THIRD), 
						IMSDK_ERROR_THIRD, e.getMessage());
				reportEvent("invitefb", "invitefb onError", "error", IMInnerStat.convertProperties(e));
				callback.onError(exception);
			}

			@Override
			public void onSuccess(GameRequestDialog.Result requestResult) {
				IMLogger.d("VNGFriend invitefb successful");
				IMFriendResult result = new IMFriendResult(IMSDK_SUCCESS, IMSDK_SUCCESS);
				callback.onSuccess(result);
			}
		});
	}
	
	/**
	 * Hands content.content and content.imagePath to the Zalo invite. If starting it throws
	 * UnsupportedEncodingException, the caller gets IMSDK_INVALID_ARGUMENT_ERROR (11) instead.
	 */
	private void zaloInvite(IMFriendContent content, final IMCallback<IMFriendResult> callback)
	{
		try
		{
			initZaloManager();
			mZLSocialManagement.ZaloInviteFriend((Activity) mContext, content.content, content.imagePath, new M6_SocialZaloTaskCompleted() {
				
				// For a non-empty code, the parsed number becomes the exception's first code, so
				// "5" gives 5; the second code is always IMSDK_ERROR_THIRD (9999).
				@Override
				public void onFailure(String code, String message) {
					// Login, network and photo failures come with an empty code.
					IMException exception = new IMException(T.ckIsEmpty(code) ? IMSDK_SYSTEM_ERROR : Integer.parseInt(code), message, 
							IMSDK_ERROR_THIRD, IMErrorMsg.getMessageByCode(IMSDK_ERROR_THIRD));
					callback.onError(exception);					
				}
				
				@Override
				public void onComplete(JSONObject response) {
					IMFriendResult result = new IMFriendResult(IMSDK_SUCCESS, IMSDK_SUCCESS);
					// retExtraJson is set only when the response has at least one key. For a null
					// or empty response the field stays unset but the call still succeeds.
					if(response != null && response.length() != 0)
						result.retExtraJson = response.toString();
					callback.onSuccess(result);					
				}
			});
		}catch(UnsupportedEncodingException e)
		{
			IMLogger.d("VNGFriend invite zalo exception = " + e.getMessage());
			reportEvent("invite", "zaloInvite", "error", new Properties());
			callback.onError(new IMException(IMSDK_INVALID_ARGUMENT_ERROR, "invite param or type is null"));
		}
	}
	
	/**
	 * Maps each element shaped like {name, id, picture:{data:{url}}} to an IMFriendInfo. For a
	 * null or empty array it returns null, which getFriends reports as a success with no list.
	 */
	public IMFriendResult convertIMFriendResult(JSONArray jsonArray)
	{
		IMFriendResult result = null;
		if(!JsonArrayIsNull(jsonArray))
		{
			result = new IMFriendResult();
			ArrayList<IMFriendInfo> friendArray = new ArrayList<IMFriendInfo>();
			for(int i = 0; i < jsonArray.length(); i ++)
			{
				// A JSONException from any missing or mistyped field drops only this element,
				// after printing its stack trace; the loop moves on to the next one.
				try {
					IMFriendInfo friend = new IMFriendInfo();
					JSONObject tempJson = jsonArray.getJSONObject(i);
					friend.guidUserNick  = tempJson.getString(FRIEND_NAME);
					friend.channelUserId = tempJson.getString(FRIEND_ID);
					friend.guidUserPortrait = tempJson.getJSONObject(FRIEND_PICTURE).getJSONObject(FRIEND_DATA).getString(FRIEND_URL);
					friendArray.add(friend);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			result.friendInfoList = friendArray;
			result.thirdRetCode = IMSDK_SUCCESS;
			result.thirdRetMsg = IMErrorDef.getErrorString(IMSDK_SUCCESS);
			// count is the input array length, not the size of friendArray, so dropped elements
			// still count. For example, three elements with one malformed give count 3 and two
			// friends.
			result.count = jsonArray.length();
		}
		return result;
	}
	
	@Override
	public void getFriends(int page, int count, final IMCallback<IMFriendResult> callback) {
		IMLogger.d("VNGFriend getFriends start  ");
		// Only the context check runs on the caller's thread. The friend-list request is posted to
		// the Activity's UI thread, so the callback fires after getFriends has returned.
		if (mContext != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					M6_LoginManager.FBFriendList((Activity) mContext, new M6_FBTaskCompleted() {
						
						@Override
						public void onFailure() {
							IMLogger.d("VNGFriend getFriends onFailure");
							reportEvent("getFriends", "vngfacebook getFriends onFailure", "error", null);
							String msg = IMErrorDef.getErrorString(IMSDK_SYSTEM_ERROR);
							// The failure callback carries no detail, so both code pairs use
							// IMSDK_SYSTEM_ERROR (3) and its error string.
							callback.onError(new IMException(IMSDK_SYSTEM_ERROR, msg, IMSDK_SYSTEM_ERROR, msg));
						}
						
						@Override
						public void onComplete(JSONArray jsonArray) {
							IMFriendResult result = convertIMFriendResult(jsonArray);
							// A null result means the array was null or empty. It is still a
							// success, with "friendlist is null" as the last message and no friend
							// list.
							if(result != null)
								callback.onSuccess(result);
							else
							{
								reportEvent("getFriends", "vngfacebook getFriends onComplete but data is null", "success", null);
								IMFriendResult friendResult = new IMFriendResult(IMSDK_SUCCESS, IMErrorDef.getErrorString(IMSDK_SUCCESS),
										IMSDK_SUCCESS, "friendlist is null");
								callback.onSuccess(friendResult);
							}
						}
					});			
				}
			});
		}else {
			IMLogger.d("VNGFriend getFriends context is null");
			reportEvent("invite", "getFriends check context", "error", new Properties());
			// Before initialize, or after initialize with a null context, this fails at once on
			// the calling thread with IMSDK_INITIALIZE_ERROR (17).
			callback.onError(new IMException(IMSDK_INITIALIZE_ERROR, "context is null", 
					IMSDK_INITIALIZE_ERROR, IMErrorMsg.getMessageByCode(IMSDK_INITIALIZE_ERROR)));
		}
	}

	@Override
	public boolean initialize(Context context) {
		IMLogger.d("VNGFriend initialize begin");
		// Each call replaces the stored context, but the reporter is created and the "create"
		// event is sent only on the first call.
		mContext = context;

		if (mInnerStat == null) {
			mInnerStat = new IMInnerStat(context, getStatVersion());
			mInnerStat.reportEvent(getStatID(), true, "initialize", "create", "success", getStatOpenId(), IMInnerStat.convertProperties(context));
		}		
		IMLogger.d("VNGFriend initialize end");
		return super.initialize(context);
	}

	@Override
	public void invite(final IMFriendContent param, final IMCallback<IMFriendResult> callback) {
		IMLogger.d("VNGFriend invite begin");
		// Only the context check runs synchronously. JSON parsing and dispatch run later on the UI
		// thread, so every outcome reaches the callback asynchronously.
		if(mContext != null)
		{
		  ((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// extraJson must hold "mtosocialtype", exactly "zalo" or "facebook". A missing
					// key, malformed JSON or any other type leads to IMSDK_INVALID_ARGUMENT_ERROR.
					if(param != null && !T.ckIsEmpty(param.extraJson))
					{
						try {
							final JSONObject tempJson = new JSONObject(param.extraJson);
							String type = tempJson.getString(INVITE_TYPE_KEY);
							// An unrecognised type fails with IMSDK_INVALID_ARGUMENT_ERROR (11)
							// without a statistics event, unlike the JSON and empty-parameter
							// failures below.
							if(type.equals(INVITE_TYPE_ZALO))
								zaloInvite(param, callback);
							else if(type.equals(INVITE_TYPE_FACEBOOK))
								fbInvite(param, callback);
							else
								callback.onError(new IMException(IMSDK_INVALID_ARGUMENT_ERROR, "VNGFriend invite type is not supported", 
										IMSDK_INVALID_ARGUMENT_ERROR, "invite type is not supported"));
						} catch (JSONException e) {
							IMLogger.d("VNGFriend invite content Json error = " + e.getMessage());
							reportEvent("invite", "VNGFriend invite content Json error", "error", new Properties());
							callback.onError(new IMException(IMSDK_INVALID_ARGUMENT_ERROR, "VNGFriend invite content Json error", 
									IMSDK_INVALID_ARGUMENT_ERROR, "invite param Json error"));
						}
					} else {
						IMLogger.d("VNGFriend invite content or type is null");
						reportEvent("invite", "VNGFriend invite content or type is null", "error", new Properties());
						callback.onError(new IMException(IMSDK_INVALID_ARGUMENT_ERROR, "VNGFriend invite content or type is null", 
								IMSDK_INVALID_ARGUMENT_ERROR, "invite param or type is null"));
					}
				}
			});
		} else {
			IMLogger.d("VNGFriend invite context is null");
			reportEvent("invite", "VNGFriend invite context is null", "error", new Properties());
			callback.onError(new IMException(IMSDK_INITIALIZE_ERROR, "VNGFriend invite context is null", 
					IMSDK_INITIALIZE_ERROR, IMErrorMsg.getMessageByCode(IMSDK_INITIALIZE_ERROR)));
		}
		// Logged right after posting the Runnable, so "end" does not mean the invite has finished.
		IMLogger.d("VNGFriend invite end");
	}
	
	private String getStatID() {
	    // Gives "share_vng", the same statistics ID that VNGShare computes.
	    return "share_" + getChannel().toLowerCase();
	}

	private String getStatOpenId() {
	    // Null when no login result exists yet, so events sent before login carry a null open ID.
	    return IMLogin.getLoginResult() != null ? IMLogin.getLoginResult().openId : null; 
	}

	private String getChannel() {
        return VNGConstants.VNG_CHANNEL;
    }

    private String getStatVersion() {
        return VNGConstants.VNG_VERSION;
    }
	   
	   /**
	    * Events sent before initialize are dropped silently. The overload below passes flush
	    * through to IMInnerStat as well.
	    */
	   protected void reportEvent(String action, String msg, String loginState, Properties properties) {
	    	if(mInnerStat == null) return;
	    	
	        mInnerStat.reportEvent(getStatID(), false, action, msg, loginState, getStatOpenId(), properties);
	    }

	    protected void reportEvent(String action, String msg, String loginState, Properties properties, boolean flush) {
	    	if(mInnerStat == null) return;

	        mInnerStat.reportEvent(getStatID(), false, action, msg, loginState, getStatOpenId(), properties, flush);
	    }


	/**
	 * sendImage, sendLink and sendText only log a line and return without calling the callback.
	 */
	@Override
	public void sendImage(IMFriendContent content, IMCallback<IMFriendResult> callback) {
		IMLogger.d("VNGFriend not support sendImage");
	}

	@Override
	public void sendLink(IMFriendContent content, IMCallback<IMFriendResult> callback) {
		IMLogger.d("VNGFriend not support sendLink");
	}

	@Override
	public void sendText(IMFriendContent content, IMCallback<IMFriendResult> callback) {
		IMLogger.d("VNGFriend not support sendText");
	}

}
