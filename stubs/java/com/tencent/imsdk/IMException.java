// Stand-in for the SDK host's error value: the host code (errorCode), the SDK code and message, and
// the third party's code and message, as the channel plug-ins fill them.
package com.tencent.imsdk;

public class IMException extends Exception {
    public int errorCode;
    public int imsdkRetCode;
    public String imsdkRetMsg;
    public int thirdRetCode;
    public String thirdRetMsg;

    public IMException() {
        super();
    }

    public IMException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public IMException(int errorCode, String message, int imsdkRetCode, String imsdkRetMsg) {
        this(errorCode, message);
        this.imsdkRetCode = imsdkRetCode;
        this.imsdkRetMsg = imsdkRetMsg;
    }

    public IMException(int errorCode, String message, int imsdkRetCode, String imsdkRetMsg,
                       int thirdRetCode, String thirdRetMsg) {
        this(errorCode, message, imsdkRetCode, imsdkRetMsg);
        this.thirdRetCode = thirdRetCode;
        this.thirdRetMsg = thirdRetMsg;
    }
}
