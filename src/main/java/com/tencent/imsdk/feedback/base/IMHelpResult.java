/*
 * Result handed to an IMFeedbackListener when a help or support screen is requested. The inherited
 * IMResult fields carry the outcome codes, and the added state field carries a numeric flag. Each
 * constructor just forwards to IMResult.
 */
package com.tencent.imsdk.feedback.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMHelpResult extends IMResult {
    /**
     * VNGFeedbackHelper sets this to 1 after posting the support screen and to 0 when it has no
     * context.
     */
    @JsonProp(name = "state")
    public int state;

    public IMHelpResult() {
    }

    public IMHelpResult(int code) {
        super(code);
    }

    public IMHelpResult(int code, int subCode) {
        super(code, subCode);
    }

    public IMHelpResult(int code, int subCode, int clientCode) {
        super(code, subCode, clientCode);
    }

    public IMHelpResult(int code, String desc) {
        super(code, desc);
    }

    public IMHelpResult(int code, String desc, int subCode, String subDesc) {
        super(code, desc, subCode, subDesc);
    }

    public IMHelpResult(int code, String desc, int subCode, String subDesc, int clientCode, String clientDesc) {
        super(code, desc, subCode, subDesc, clientCode, clientDesc);
    }

    public IMHelpResult(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public IMHelpResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
