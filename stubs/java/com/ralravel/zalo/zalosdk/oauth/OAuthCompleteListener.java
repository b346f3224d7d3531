// Stand-in for the Zalo SDK's OAuthCompleteListener: outcome of ZaloSDK.authenticate.
package com.ralravel.zalo.zalosdk.oauth;

import com.ralravel.zalo.zalosdk.core.log.Log;

public class OAuthCompleteListener {
    public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
    }

    public void onAuthenError(int errorCode, String message) {
        Log.e("ZaloSDK", "authentication failed: " + errorCode + " " + message);
    }
}
