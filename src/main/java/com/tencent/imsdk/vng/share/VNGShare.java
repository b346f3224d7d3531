/*
 * Implements IMShareBase with a single working path, shareLinkDialog. It packs the caller's link,
 * title, description and image, along with the login's user ID and session, into a Base64, doubly
 * URL-encoded token. It places that token in a share URL and opens a Facebook feed share through
 * M6_LoginManager. generateContentURL needs IMLogin's login result, whose retExtraJson must hold a
 * sessionId. initialize must run first to store the Activity context and create the IMInnerStat
 * reporter. Every other public share method reports IMSDK_NOTSUPPORT_ERROR (7) through the
 * callback at once.
 */
package com.tencent.imsdk.vng.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.guestlogin.model.nH;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMShareBase;
import com.tencent.imsdk.sns.base.IMShareContent;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.vng.VNGConstants;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class VNGShare extends IMShareBase {

    /**
     * Set by initialize; shareLinkDialog casts it to Activity.
     */
    private Context mContext;
    /**
     * Created once by the first initialize; reportEvent skips reporting while it is null.
     */
    protected IMInnerStat mInnerStat;

    /**
     * Reads sessionId from the login result's retExtraJson and gets the encoded token from
     * generateLink. It then fills the template's placeholders. Any exception (no login result,
     * malformed JSON or no sessionId key) is sent to callback.onError with IMSDK_SYSTEM_ERROR (3),
     * and the initial empty result is returned.
     */
    private static String generateContentURL(final String url, final String title,
                                             final String desc, final String img, final IMCallback<IMResult> callback) {
        String result = "";
        try {
            IMLoginResult loginResult = IMLogin.getLoginResult();

            // loginResult is used without a null check. Without a login, the NullPointerException
            // lands in the catch below like any other failure.
            JSONObject jsonObject = new JSONObject(loginResult.retExtraJson);
            String session = jsonObject.getString("sessionId");

            String link = generateLink(url, title, desc, img, loginResult.channelUserId, session, callback);
            // %s1 and %s2 are literal markers replaced by String.replace, not format specifiers.
            // %s2 receives the link exactly as generateLink encoded it.
            result = "https://login.%s1.g6.example/share.php/%s2";
            result = result.replace("%s1", "CFMOBILE");
            result = result.replace("%s2", link);
        } catch (Exception e) {
            callback.onError(new IMException(VNGConstants.IMSDK_SYSTEM_ERROR, "generateContentURL failed",
                    VNGConstants.IMSDK_ERROR_THIRD, e.getMessage()));
            IMLogger.d("generateContentURL exception = " + e.getMessage());
        }
        return result;
    }
    
    /**
     * Builds a JSON object from the six arguments plus the nH.a value under "sig". It
     * Base64-encodes the object's bytes and then applies Uri.encode twice. Errors inside the try
     * go to callback.onError with IMSDK_SYSTEM_ERROR (3).
     */
    public static String generateLink(String url, String title, String desc, String img, String uid, String session, final IMCallback<IMResult> callback) {
        String result = "";
        String strPre = "";
        // This call sits outside the try, so an exception from it leaves generateLink. When called
        // from generateContentURL, it reaches that method's catch.
        strPre = nH.a(new String[]{url, title, desc, img, uid, session});
        JSONObject shareJsonObj = new JSONObject();
        try {
            shareJsonObj.put("img", img);
            shareJsonObj.put("title", title);
            shareJsonObj.put("url", url);
            shareJsonObj.put("uid", uid);
            shareJsonObj.put("session", session);
            shareJsonObj.put("desc", desc);
            shareJsonObj.put("sig", strPre);

            // Base64.DEFAULT wraps the output with a newline every 76 characters and adds one at
            // the end. These newlines end up inside the token as %250A after the double encoding.
            byte[] base64encodedData = Base64.encode(shareJsonObj.toString().getBytes(), Base64.DEFAULT);
            result = new String(base64encodedData, "UTF-8");
        } catch (Exception e) {
            callback.onError(new IMException(VNGConstants.IMSDK_SYSTEM_ERROR, "generateLink failed",
                    VNGConstants.IMSDK_ERROR_THIRD, e.getMessage()));
            IMLogger.d("generateLink exception = " + e.getMessage());
        }
        // The second pass also escapes the percent signs the first pass created. For example,
        // "ab+/=" becomes "ab%2B%2F%3D" and then "ab%252B%252F%253D".
        result = Uri.encode(Uri.encode(result));
        return result;
    }

    @Override
    public boolean initialize(Context context) {
        IMLogger.d("VNGShare initialize begin");
        // Each call replaces the context; the reporter and its "create" event happen only on the
        // first call.
        mContext = context;

        if (mInnerStat == null) {
            mInnerStat = new IMInnerStat(context, getStatVersion());
            mInnerStat.reportEvent(getStatID(), true, "initialize", "create", "success", getStatOpenId(), IMInnerStat.convertProperties(context));
        }

        return super.initialize(context);
    }

    private String getStatID() {
        // Gives "share_vng", the same statistics ID as VNGFriend.
        return "share_" + getChannel().toLowerCase();
    }

    private String getStatOpenId() {
        // Null before any login result exists, so early events carry a null open ID.
        return IMLogin.getLoginResult() != null ? IMLogin.getLoginResult().openId : null;
    }

    private String getChannel() {
        return VNGConstants.VNG_CHANNEL;
    }

    private String getStatVersion() {
        return VNGConstants.VNG_VERSION;
    }

    /**
     * Drops events before initialize; the flush overload below forwards its flag to IMInnerStat.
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
     * Like every image and text method here, this fails immediately with IMSDK_NOTSUPPORT_ERROR
     * (7) for both code pairs and sends no statistics event.
     */
    @Override
    public void shareImage(Bitmap imageBitmap, String title, String content, JSONObject extra, final IMCallback<IMResult> callback) {
        IMLogger.d("VNGShare not support shareImage.");
        callback.onError(new IMException(VNGConstants.IMSDK_NOTSUPPORT_ERROR, "not support",
                VNGConstants.IMSDK_NOTSUPPORT_ERROR, IMErrorMsg.getMessageByCode(VNGConstants.IMSDK_NOTSUPPORT_ERROR)));
    }

    @Override
    public void shareImage(Uri imagePath, String title, String content, JSONObject extra, final IMCallback<IMResult> callback) {
        IMLogger.d("VNGShare not support shareImage");
        callback.onError(new IMException(VNGConstants.IMSDK_NOTSUPPORT_ERROR, "not support",
                VNGConstants.IMSDK_NOTSUPPORT_ERROR, IMErrorMsg.getMessageByCode(VNGConstants.IMSDK_NOTSUPPORT_ERROR)));
    }

    @Override
    public void shareImageDialog(Bitmap imageBitmap, String title, String content, JSONObject extra, final IMCallback<IMResult> callback) {
        IMLogger.d("VNGShare not support shareImageDialog..");
        callback.onError(new IMException(VNGConstants.IMSDK_NOTSUPPORT_ERROR, "not support",
                VNGConstants.IMSDK_NOTSUPPORT_ERROR, IMErrorMsg.getMessageByCode(VNGConstants.IMSDK_NOTSUPPORT_ERROR)));
    }

    @Override
    public void shareImageDialog(Uri imagePath, String title, String content, JSONObject extra, final IMCallback<IMResult> callback) {
        IMLogger.d("VNGShare not support shareImageDialog");
        callback.onError(new IMException(VNGConstants.IMSDK_NOTSUPPORT_ERROR, "not support",
                VNGConstants.IMSDK_NOTSUPPORT_ERROR, IMErrorMsg.getMessageByCode(VNGConstants.IMSDK_NOTSUPPORT_ERROR)));
    }

    @Override
    public void shareImageDialog(IMShareContent content, final IMCallback<IMResult> callback) {
        JSONObject extraJson = null;
        // 解析JSON的异常
        try {

            // extraJson is parsed only when it is non-null and non-empty. A malformed string is
            // logged and leaves extraJson null instead of failing the call.
            if (content.extraJson != null && content.extraJson.length() > 0) {
                extraJson = new JSONObject(content.extraJson);
            }
        } catch (JSONException e) {
            IMLogger.e("extra json data parse error : " + e.getMessage() + ", " + content.extraJson);
        }

        // Delegates to the String-path overload, which answers IMSDK_NOTSUPPORT_ERROR (7) whatever
        // the parsing produced.
        shareImageDialog(content.imagePath, content.title, content.content, extraJson, callback);

    }

    @Override
    public void shareImageDialog(String imagePath, String title, String content, JSONObject extra, final IMCallback<IMResult> callback) {
        IMLogger.d("VNGShare not support shareImageDialog..");
        callback.onError(new IMException(VNGConstants.IMSDK_NOTSUPPORT_ERROR, "not support",
                VNGConstants.IMSDK_NOTSUPPORT_ERROR, IMErrorMsg.getMessageByCode(VNGConstants.IMSDK_NOTSUPPORT_ERROR)));
    }

    /**
     * Direct link sharing is refused; shareLinkDialog is the only share path that reaches
     * M6_LoginManager.
     */
    @Override
    public void shareLink(String contentURL, String title, String imageURL,
                          String desc, JSONObject extra, final IMCallback<IMResult> callback) {
        IMLogger.d("VNGShare not support shareLink, use shareLinkDialog instead");
        callback.onError(new IMException(VNGConstants.IMSDK_NOTSUPPORT_ERROR, "not support",
                VNGConstants.IMSDK_NOTSUPPORT_ERROR, IMErrorMsg.getMessageByCode(VNGConstants.IMSDK_NOTSUPPORT_ERROR)));
    }

    @Override
    public void shareLinkDialog(final String contentURL, final String title,
                                final String desc, final String imageURL, JSONObject extra, final IMCallback<IMResult> callback) {
        IMLogger.d("VNGShare shareLinkDialog begin");
        // Only this check runs on the caller's thread. URL building and the feed share run on the
        // UI thread, so callbacks arrive after shareLinkDialog has returned.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String content = generateContentURL(contentURL, title, desc, imageURL, callback);
                    // An empty URL means generateContentURL has already reported onError.
                    if (content.length() == 0) return;
                    // The generated URL becomes the shared link, while title, imageURL and desc
                    // are passed unchanged. contentURL itself reaches the share only inside the
                    // encoded token.
                    M6_LoginManager.shareFacebookFeed((Activity) mContext, content, title, imageURL, desc, new M6_FBShareTaskCompleted() {
                        @Override
                        public void onCancel() {
                            IMLogger.d("VNGShare share cancel");
                            reportEvent("shareLinkDialog", "share cancel", "cancel", new Properties());
                            callback.onCancel();
                        }

                        @Override
                        public void onError(FacebookException e) {
                            IMLogger.d("VNGShare share exception");

                            // The error code is IMSDK_SYSTEM_ERROR (3), the later codes are
                            // IMSDK_ERROR_THIRD (9999), and the Facebook exception's message is
                            // the last argument.
                            IMException exception = new IMException(VNGConstants.IMSDK_SYSTEM_ERROR, "share failed",
                                    VNGConstants.IMSDK_ERROR_THIRD, IMErrorMsg.getMessageByCode(VNGConstants.IMSDK_ERROR_THIRD),
                                    VNGConstants.IMSDK_ERROR_THIRD, e.getMessage());
                            reportEvent("shareLinkDialog", "share error", "error", IMInnerStat.convertProperties(e));
                            callback.onError(exception);
                        }

                        @Override
                        public void onSuccess(Sharer.Result shareResult) {
                            IMLogger.d("VNGShare share successful");
                            // Both codes are IMSDK_SUCCESS (1). Unlike cancel and error, success
                            // sends no statistics event.
                            IMResult result = new IMResult(VNGConstants.IMSDK_SUCCESS, VNGConstants.IMSDK_SUCCESS);
                            callback.onSuccess(result);
                        }
                    });
                }
            });
        } else {
            IMLogger.d("VNGShare context is null, please check initialize");
            reportEvent("shareLinkDialog", "check context", "error", new Properties());
            // A null context gives IMSDK_INVALID_ARGUMENT_ERROR (11) as the first code and
            // IMSDK_INITIALIZE_ERROR (17) for the second code pair.
            callback.onError(new IMException(VNGConstants.IMSDK_INVALID_ARGUMENT_ERROR, "context is null",
                    VNGConstants.IMSDK_INITIALIZE_ERROR, IMErrorMsg.getMessageByCode(VNGConstants.IMSDK_INITIALIZE_ERROR)));
        }
        // Logged right after posting the Runnable, before the share has necessarily started.
        IMLogger.d("VNGShare shareLinkDialog end");
    }

    @Override
    public void shareText(String text, String param1,
                          JSONObject extra, final IMCallback<IMResult> callback) {
        IMLogger.d("VNGShare not support shareText");
        callback.onError(new IMException(VNGConstants.IMSDK_NOTSUPPORT_ERROR, "not support",
                VNGConstants.IMSDK_NOTSUPPORT_ERROR, IMErrorMsg.getMessageByCode(VNGConstants.IMSDK_NOTSUPPORT_ERROR)));
    }

    @Override
    public void shareTextDialog(String text, String param1,
                                JSONObject extra, final IMCallback<IMResult> callback) {
        IMLogger.d("VNGShare not support shareTextDialog");
        callback.onError(new IMException(VNGConstants.IMSDK_NOTSUPPORT_ERROR, "not support",
                VNGConstants.IMSDK_NOTSUPPORT_ERROR, IMErrorMsg.getMessageByCode(VNGConstants.IMSDK_NOTSUPPORT_ERROR)));
    }

    /**
     * Builds the success result field by field. retCode and imsdkRetCode are IMSDK_SUCCESS (1),
     * and each message comes from the lookup matching its code.
     */
    private void onSharePhotoToFacebookSuccess(Sharer.Result result,
                                               final IMCallback<IMResult> callback) {
        IMResult imsdkResult = new IMResult();
        imsdkResult.retCode = VNGConstants.IMSDK_SUCCESS;
        imsdkResult.retMsg = IMErrorDef.getErrorString(imsdkResult.retCode);
        imsdkResult.imsdkRetCode = VNGConstants.IMSDK_SUCCESS;
        imsdkResult.imsdkRetMsg = IMErrorMsg.getMessageByCode(imsdkResult.imsdkRetCode);

        callback.onSuccess(imsdkResult);
    }

    /**
     * Sets errorCode to IMSDK_SYSTEM_ERROR (3) and both imsdkRetCode and thirdRetCode to
     * IMSDK_ERROR_THIRD (9999). imsdkRetMsg comes from IMErrorMsg and thirdRetMsg from the
     * Facebook exception.
     */
    private void onSharePhotoToFacebookError(FacebookException fException,
                                             final IMCallback<IMResult> callback) {
        IMException imsdkException = new IMException();
        imsdkException.errorCode = VNGConstants.IMSDK_SYSTEM_ERROR;
        imsdkException.imsdkRetCode = VNGConstants.IMSDK_ERROR_THIRD;
        imsdkException.imsdkRetMsg = IMErrorMsg.getMessageByCode(imsdkException.imsdkRetCode);
        imsdkException.thirdRetCode = VNGConstants.IMSDK_ERROR_THIRD;
        imsdkException.thirdRetMsg = fException.getMessage();

        callback.onError(imsdkException);
    }


}
