/*
 * Callback type that receives the outcome of each loginFB call as an IMResult.
 */
package com.tencent.imsdk.extend.vng.api;

import com.tencent.imsdk.IMResult;

public abstract class IMSDKExtendVNGListener {
    public abstract void onFBLogin(IMResult imResult);
}
