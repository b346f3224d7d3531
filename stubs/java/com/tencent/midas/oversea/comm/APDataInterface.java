// Stand-in for the payment host's user data: the user info whose extras the game passes as a
// query string ("userId=...&...").
package com.tencent.midas.oversea.comm;

public class APDataInterface {
    private static final APDataInterface instance = new APDataInterface();

    public static class UserInfo {
        /** Set by the payment host (or a test) from the game's pay request. */
        public String extras = "";
    }

    private final UserInfo userInfo = new UserInfo();

    public static APDataInterface singleton() {
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
