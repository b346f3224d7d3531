/*
 * A result type that adds a ticket string to IMResult. It can be built from an error code, from a
 * code plus extra message text, or by parsing JSON.
 */
package com.tencent.imsdk.unity.webview;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMWebViewTicketResult extends IMResult {

    /**
     * Serialized under the JSON key "ticket".
     */
    @JsonProp(name = "ticket")
    public String ticket;

    public IMWebViewTicketResult() {
        super();
    }

    public IMWebViewTicketResult(int code) {
        super();
        retCode = code;
        retMsg = IMErrorDef.getErrorString(retCode);
    }

    public IMWebViewTicketResult(int code, String message) {
        super();
        retCode = code;
        // The caller's text goes after the standard error string, separated by a colon.
        retMsg = IMErrorDef.getErrorString(retCode) + ":" + message;
    }

    public IMWebViewTicketResult(String json) throws JSONException {
        super(json);
    }

    public IMWebViewTicketResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

}
