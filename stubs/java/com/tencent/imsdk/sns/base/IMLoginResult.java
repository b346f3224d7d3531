// Stand-in for the SDK host's login result: the host's own session (openId, guidToken) and the
// channel's (user id, token, expiry, permissions), with the common result codes; read from the host
// login server's JSON under the field names below.
package com.tencent.imsdk.sns.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMLoginResult extends IMResult {
    @JsonProp(name = "openId")
    public String openId;
    @JsonProp(name = "guidToken")
    public String guidToken;
    @JsonProp(name = "channel")
    public String channel;
    @JsonProp(name = "channelId")
    public int channelId;
    @JsonProp(name = "channelUserId")
    public String channelUserId;
    @JsonProp(name = "channelToken")
    public String channelToken;
    @JsonProp(name = "channelTokenExpire")
    public long channelTokenExpire;
    @JsonProp(name = "channelPermissions")
    public List<String> channelPermissions;

    public IMLoginResult() {
    }

    public IMLoginResult(String json) throws JSONException {
        super(json);
    }

    public IMLoginResult(JSONObject json) throws JSONException {
        super(json);
    }
}
