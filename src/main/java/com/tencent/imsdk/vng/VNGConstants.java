/*
 * Holds the integer status codes and the channel name and version strings that the friend and
 * share adapters use to build results, exceptions and statistics reports.
 */
package com.tencent.imsdk.vng;

public class VNGConstants {
    
    public static final int SERVER_STRICT_LOGIN_ERROR_CODE = -258;
    public static final int SERVER_KEYSTORE_ERROR_CODE = -905;

    public static final int THIRD_DEFAULT_ERROR = -1;
    public static final String THIRD_DEFAULT_ERROR_MSG = "";

    // IM错误码的映射关系定义
    public static final int IMSDK_SUCCESS = 1; // 操作成功
    /**
     * The IMSDK codes are not in numeric order: initialize failure is 17, the others fall between
     * 1 and 11, and third-party errors use 9999.
     */
    public static final int IMSDK_INITIALIZE_ERROR = 17; // 初始化失败
    public static final int IMSDK_ERROR_CANCEL = 2; // 操作取消
    public static final int IMSDK_SYSTEM_ERROR = 3; // 系统内部错误
    public static final int IMSDK_NETWORK_ERROR = 4; // 网络错误
    public static final int IMSDK_ERROR_SERVER = 5;
    public static final int IMSDK_NOTSUPPORT_ERROR = 7; // 第三方不支持的错误
    public static final int IMSDK_ERROR_NEEDLOGIN = 10; // 需要登录
    public static final int IMSDK_INVALID_ARGUMENT_ERROR = 11; // 无效参数的错误码
    public static final int IMSDK_ERROR_THIRD = 9999; // 第三方错误 

    /**
     * getStatID lower-cases this channel name, so "VNG" yields the statistics ID "share_vng".
     * VNG_VERSION is the version each IMInnerStat is created with.
     */
    public static final String VNG_CHANNEL = "VNG";
    public static final String VNG_VERSION = "1.12.7";
    
}
