// Stand-in for the SDK host's user-data result (IMUserListener.onUser): the common result fields.
package com.tencent.imsdk.user.base;

import com.tencent.imsdk.IMResult;

public class IMUserInfoResult extends IMResult {
    public IMUserInfoResult() {
    }
}
