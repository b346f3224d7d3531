/*
 * Result type for feedback queries. It forwards each constructor unchanged to IMResult and adds
 * only a count field, which is also the only thing toString prints.
 */
package com.tencent.imsdk.feedback.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMFeedbackResult extends IMResult {
    /**
     * JsonProp ties this field to the JSON key "count". It stays 0 unless something sets it.
     */
    @JsonProp(name = "count")
    public int count;

    public IMFeedbackResult() {
    }

    public IMFeedbackResult(int code) {
        super(code);
    }

    public IMFeedbackResult(int code, int subCode) {
        super(code, subCode);
    }

    public IMFeedbackResult(int code, int subCode, int clientCode) {
        super(code, subCode, clientCode);
    }

    public IMFeedbackResult(int code, String desc) {
        super(code, desc);
    }

    public IMFeedbackResult(int code, String desc, int subCode, String subDesc) {
        super(code, desc, subCode, subDesc);
    }

    public IMFeedbackResult(int code, String desc, int subCode, String subDesc, int clientCode, String clientDesc) {
        super(code, desc, subCode, subDesc, clientCode, clientDesc);
    }

    /**
     * Both JSON constructors hand the input to IMResult and pass on any JSONException it throws.
     */
    public IMFeedbackResult(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public IMFeedbackResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    @Override
    public String toString() {
        // Only count is printed; the inherited code and description fields do not appear.
        return "IMFeedbackResult{" +
                "count=" + count +
                '}';
    }
}
