// Stand-in for the SDK host's friend result: the friend list and its count with the common codes.
package com.tencent.imsdk.sns.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import java.util.List;

public class IMFriendResult extends IMResult {
    @JsonProp(name = "friendInfoList")
    public List<IMFriendInfo> friendInfoList;
    @JsonProp(name = "count")
    public int count;

    public IMFriendResult() {
    }

    public IMFriendResult(int code, int subCode) {
        super(code, subCode);
    }

    public IMFriendResult(int code, String desc, int subCode, String subDesc) {
        super(code, desc, subCode, subDesc);
    }
}
