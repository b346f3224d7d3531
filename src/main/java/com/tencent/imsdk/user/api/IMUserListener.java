/*
 * Callback interface that delivers a user information result.
 */
package com.tencent.imsdk.user.api;

import com.tencent.imsdk.user.base.IMUserInfoResult;

/**
 * IMSDK 用户数据接口
 */

public interface IMUserListener {
    public void onUser(IMUserInfoResult result);
}
