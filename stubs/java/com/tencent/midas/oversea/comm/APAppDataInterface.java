// Stand-in for the payment host's app data: the environment the game set ("dev", "test" or
// "release").
package com.tencent.midas.oversea.comm;

public class APAppDataInterface {
    private static final APAppDataInterface instance = new APAppDataInterface();
    private String env = "release";

    public static APAppDataInterface singleton() {
        return instance;
    }

    public String getEnv() {
        return env;
    }

    /** Called by the payment host with the environment the game asked for. */
    public void setEnv(String env) {
        this.env = env;
    }
}
