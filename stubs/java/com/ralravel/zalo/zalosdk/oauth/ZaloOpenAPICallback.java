// Stand-in for the Zalo SDK's ZaloOpenAPICallback: the JSON answer of an Open API call.
package com.ralravel.zalo.zalosdk.oauth;

import org.json.JSONObject;

public interface ZaloOpenAPICallback {
    void onResult(JSONObject result);
}
