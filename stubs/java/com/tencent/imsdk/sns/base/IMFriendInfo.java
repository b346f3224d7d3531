// Stand-in for the SDK host's friend entry: nick, channel user id and portrait URL, as JSON fields.
package com.tencent.imsdk.sns.base;

import com.tencent.imsdk.tool.json.JsonProp;

public class IMFriendInfo {
    @JsonProp(name = "guidUserNick")
    public String guidUserNick;
    @JsonProp(name = "channelUserId")
    public String channelUserId;
    @JsonProp(name = "guidUserPortrait")
    public String guidUserPortrait;

    public IMFriendInfo() {
    }
}
