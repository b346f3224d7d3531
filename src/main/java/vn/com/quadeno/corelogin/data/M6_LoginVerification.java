/*
 * Verifies a cached social or guest login with the game's session server and, on success, stores
 * the session the server issues. Each of the four static methods reads its channel's cached JSON
 * entry ("FB_VN", "ZM_VN", "GU_VN" or "ZL_VN") through the inherited get. It then builds a form
 * request whose "sig" value is computed from the same game ID, user ID, optional OAuth code, app
 * ID and timestamp that are sent, and posts it to a channel-specific URL. The asynchronous
 * response is parsed as JSON. A returnCode of 1 leads to storeChannelLogin and the listener's
 * success callback; any other code, a JSON parse error (-3) or a network failure (-400) leads to
 * the error callback, and some paths also clear the channel's cache entry.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.content.Context;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.nH;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class M6_LoginVerification extends M6_LoginConstants {

    /**
     *通过Facebook的用户ID和Oauth code验证目标用户是否具备Facebook登录资格.
     *
     * @param ctx 上下文
     * @param listner 结果回调函数
     */
    public static void VerifyFBLogin(final Context ctx, final IFBLoginListener listner)
    {
        // The app ID comes from the Zalo setting in all four methods, not only in the Zalo one.
        final String gameID=Constants.GAMEID(ctx);
        final String  appID=Constants.ZALO_APP_ID(ctx);
        String  userID = "",oauthCode = "";
        try {

            // If the entry is missing, is not JSON or lacks a key, the empty catch below leaves
            // whichever values were not yet read as empty strings, and the request is still sent
            // with them.
            String data = get(ctx, "FB_VN");
            JSONObject jsonObject = new JSONObject(data);
            userID = jsonObject.getString("UserID");
            oauthCode = jsonObject.getString("OauthCode");
        }catch (Exception ex){}
        // A final copy is needed so the anonymous callback can store the same OAuth code that was
        // sent.
        final String _oauthcode=oauthCode;
        //the signed timestamp must be the one that is sent.
        final String timestamp=(System.currentTimeMillis()/1000)+"";
        RequestParams requestParam = new RequestParams();
        requestParam.add("userID", userID);
        requestParam.add("oauthCode", oauthCode);
        requestParam.add("timestamp", timestamp);
        // The values passed to nH.a are gameID, userID, oauthCode, appID and timestamp, in that
        // order, and each is also sent as its own parameter, so any change to a sent value must be
        // made here as well.
        requestParam.add("sig", nH.a(new String[]{gameID,userID,oauthCode,appID, timestamp}));
        requestParam.add("gameID", gameID);
        requestParam.add("appID", appID);

        //request to api server.
        M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORFB(ctx), requestParam, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try
                {
                    // The body is decoded with the platform default charset; a body that is not
                    // JSON throws JSONException and ends in the -3 branch below.
                    String responseText = new String(response);
                    JSONObject jsonresponse = new JSONObject(responseText);

                    // getInt and getString throw JSONException when a key is missing, so a
                    // response without returnCode or message is handled like unparsable JSON.
                    int returnCode = jsonresponse.getInt("returnCode");
                    String message = jsonresponse.getString("message");
                    // Only returnCode 1 counts as success; any other value is passed to the
                    // listener as decimal text, so 0 becomes "0".
                    if(returnCode==1) {
                        JSONObject usermodel=jsonresponse.getJSONObject("data");
                        //get userdata
                        String userID=usermodel.getString("userID");
                        String sessionID=usermodel.getString("sessionID");
                        String socialID=usermodel.getString("socialID");
                        //save data.
                        storeChannelLogin(ctx,userID,sessionID,_oauthcode,"FB_VN",socialID);
                        //return result listener.
                        listner.onSuccess(userID, sessionID);
                    }
                    else
                    {
                        //clear cached data.
                        clearcacheSocial(ctx,"FB_VN");
                        //return result listener.
                        listner.onError(message, returnCode + "");
                    }

                }
                catch (JSONException ex)
                {
                    System.out.println("Error: " + ex.getMessage());
                    //clear cached data.
                    clearcacheSocial(ctx,"FB_VN");
                    //return result listener.
                    listner.onError(ex.getMessage(), "-3");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {

                // A network failure reports -400 and, unlike a rejected or unparsable response,
                // leaves the cached "FB_VN" entry in place.
                listner.onError(ctx.getResources().getString(R.string.network_is_not_stable), "-400");
            }

        });

    }

    /**
     *通过ZingID的用户ID和Oauth code验证目标用户是否具备ZingID登录资格.
     *
     * @param ctx 上下文
     * @param listner 结果回调函数
     */
    public static void VerifyZingID(final Activity ctx, final IZingIDListener listner)
    {
        // This follows the same flow as VerifyFBLogin, using the "ZM_VN" cache entry. Only the
        // endpoint and the listener's argument shapes differ.
        final String gameID=Constants.GAMEID(ctx);
        final String  appID=Constants.ZALO_APP_ID(ctx);
        String  userID = "",oauthCode = "";
        try {
            String data = get(ctx, "ZM_VN");
            JSONObject jsonObject = new JSONObject(data);
            userID = jsonObject.getString("UserID");
            oauthCode = jsonObject.getString("OauthCode");
        }catch (Exception ex){}
        final String _oauthcode=oauthCode;
        //the signed timestamp must be the one that is sent.
        final String timestamp=(System.currentTimeMillis()/1000)+"";
        RequestParams requestParam = new RequestParams();
        requestParam.add("userID", userID);
        requestParam.add("oauthCode", oauthCode);
        requestParam.add("timestamp", timestamp);
        requestParam.add("sig", nH.a(new String[]{gameID,userID,oauthCode,appID, timestamp}));
        requestParam.add("gameID", gameID);
        requestParam.add("appID", appID);

        //request to api server.
        M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORZINGID(ctx), requestParam, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try
                {
                    String responseText = new String(response);
                    JSONObject jsonresponse = new JSONObject(responseText);

                    int returnCode = jsonresponse.getInt("returnCode");
                    String message = jsonresponse.getString("message");
                    if(returnCode==1) {
                        JSONObject usermodel=jsonresponse.getJSONObject("data");
                        //get userdata
                        String userID=usermodel.getString("userID");
                        String sessionID=usermodel.getString("sessionID");
                        // The server's socialID is stored as the social ID and passed last to
                        // onSuccess; the two empty strings fill listener slots that this flow has
                        // no values for.
                        String zingID=usermodel.getString("socialID");
                        //save data.
                        storeChannelLogin(ctx,userID,sessionID,_oauthcode,"ZM_VN",zingID);
                        //return result listener.
                        listner.onSuccess(userID, "", "", sessionID, _oauthcode, zingID);
                    }
                    else
                    {
                        //clear cached data.
                        clearcacheSocial(ctx,"ZM_VN");
                        //return result listener.
                        listner.onFailure(returnCode, message);
                    }

                }
                catch (JSONException ex)
                {
                    System.out.println("Error: " + ex.getMessage());
                    //clear cached data.
                    clearcacheSocial(ctx,"ZM_VN");
                    //return result listener.
                    listner.onFailure(-3, ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {

                // IZingIDListener takes the numeric code first and the message second, the reverse
                // of the other listeners' onError(message, code).
                listner.onFailure(-400, ctx.getResources().getString(R.string.network_is_not_stable));
            }

        });
    }

    /**
     * 通过保存在沙盒空间的游客登录信息验证目标用户是否具备游客登录资格.
     *
     * @param ctx 上下文
     * @param listner 结果回调函数
     */
    public static void VerifyGuestLogin(final Activity ctx, final IGuestLoginListener listner)
    {
        final String gameID=Constants.GAMEID(ctx);
        final String  appID=Constants.ZALO_APP_ID(ctx);
        String  userID = "";
        try {
            String data = get(ctx, "GU_VN");
            JSONObject jsonObject = new JSONObject(data);
            userID = jsonObject.getString("UserID");
        }catch (Exception ex){
        }

        //the signed timestamp must be the one that is sent.
        final String timestamp=(System.currentTimeMillis()/1000)+"";
        RequestParams requestParam = new RequestParams();
        requestParam.add("userID", userID);
        requestParam.add("timestamp", timestamp);
        // A guest login has no OAuth code, so both the request and the four-value sig input leave
        // it out.
        requestParam.add("sig", nH.a(new String[]{gameID,userID,appID, timestamp}));
        requestParam.add("gameID", gameID);
        requestParam.add("appID", appID);

        //request to api server.
        M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORGUEST(ctx), requestParam, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try
                {
                    String responseText = new String(response);
                    JSONObject jsonresponse = new JSONObject(responseText);

                    // On rejection or parse failure the guest path reports the error but, unlike
                    // the social channels, leaves the cached "GU_VN" entry untouched.
                    int returnCode = jsonresponse.getInt("returnCode");
                    String message = jsonresponse.getString("message");
                    if(returnCode==1) {
                        JSONObject usermodel=jsonresponse.getJSONObject("data");
                        //get userdata
                        String userID=usermodel.getString("userID");
                        String sessionID=usermodel.getString("sessionID");
                        // The boolean "map" field becomes the text "true" or "false" for the
                        // listener's last argument; a missing field raises JSONException.
                        String hasReg=String.valueOf(usermodel.getBoolean("map"));
                        //save data.
                        storeChannelLogin(ctx, userID, sessionID, "", "GU_VN", "");
                        //return result listener.
                        listner.onComplete(userID, sessionID, "", hasReg);
                    }
                    else
                    {
                        //return result listener.
                        listner.onError(message, returnCode + "");
                    }

                }
                catch (JSONException ex)
                {
                    System.out.println("Error: " + ex.getMessage());
                    //return result listener.
                    listner.onError(ex.getMessage(), "-3");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {

                listner.onError( ctx.getResources().getString(R.string.network_is_not_stable), "-400");
            }

        });
    }

    /**
     *通过Zalo的用户ID和Oauth code验证目标用户是否具备Zalo登录资格.
     *
     * @param ctx 上下文
     * @param listener 结果回调函数
     */
    public static void VerifyZaloLogin(final Context ctx,final IZaloLoginListener listener)
    {
        // Only this method lowercases the game ID, and the lowercased value is used both in the
        // sig input and in the gameID parameter.
        final String gameID=Constants.GAMEID(ctx).toLowerCase();
        final String  appID=Constants.ZALO_APP_ID(ctx);
        String  userID = "",oauthCode = "";
        try {
            String data = get(ctx, "ZL_VN");
            JSONObject jsonObject = new JSONObject(data);
            userID = jsonObject.getString("UserID");
            oauthCode = jsonObject.getString("OauthCode");
        }catch (Exception ex){ }

        //the signed timestamp must be the one that is sent.
        final String timestamp=(System.currentTimeMillis()/1000)+"";
        RequestParams requestParam = new RequestParams();
        requestParam.add("userID", userID);
        requestParam.add("oauthCode", oauthCode);
        requestParam.add("timestamp", timestamp);
        requestParam.add("sig", nH.a(new String[]{gameID,userID,oauthCode,appID, timestamp}));
        requestParam.add("gameID", gameID);
        requestParam.add("appID", appID);

        //request to api server.
        M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORZALO(ctx), requestParam, new M6_HTTPListener() {

            @Override
            public void onFailure(int statusCode, Header[] arg1, byte[] arg2, Throwable arg3) {
                // On a network failure Zalo clears its cache entry, unlike FB and ZingID; any
                // exception from the clearing is swallowed so the listener is still called.
                try {
                    clearcacheSocial(ctx,"ZL_VN");
                }catch (Exception ex){}

                listener.onError(ctx.getResources().getString(R.string.network_is_not_stable), "-400");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try
                {
                    String responseText = new String(response);
                    JSONObject jsonresponse = new JSONObject(responseText);

                    int returnCode = jsonresponse.getInt("returnCode");
                    String message = jsonresponse.getString("message");
                    if(returnCode==1) { //OK

                        JSONObject usermodel=jsonresponse.getJSONObject("data");
                        //get userdata
                        String userID=usermodel.getString("userID");
                        String sessionID=usermodel.getString("sessionID");
                        String zaloID=usermodel.getString("socialID");
                        //reload the cached oauth code.
                        String data = M6_LoginVerification.get(ctx, "ZL_VN");
                        JSONObject jsonObject = new JSONObject(data);
                        String oauthCode = jsonObject.getString("OauthCode");
                        //save data.
                        storeChannelLogin(ctx, userID, sessionID, oauthCode, "ZL_VN", zaloID);
                        //return result listener.
                        listener.onComplete(userID, sessionID, oauthCode, zaloID);
                    }
                    else
                    {
                        clearcacheSocial(ctx,"ZL_VN");
                        //return result listener.
                        listener.onError(message, returnCode + "");
                    }

                }
                catch (JSONException ex)
                {
                    System.out.println("Error: " + ex.getMessage());
                    //clear cached data.
                    clearcacheSocial(ctx,"ZL_VN");
                    //return result listener.
                    listener.onError(ex.getMessage(), "-3");
                }
            }

        });
    }

}
