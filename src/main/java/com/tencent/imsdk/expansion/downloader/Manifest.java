package com.tencent.imsdk.expansion.downloader;

public final class Manifest {

    /**
     * Lowercase nested class follows the Android Manifest.permission naming convention.
     */
    public static final class permission {

        /**
         * Allows an application to receive C2DM messages from the Google
         * Application Server.
         */
        public static final String C2D_MESSAGE = "com.gs5.cfm" + ".C2D_MESSAGE";
    }

}
