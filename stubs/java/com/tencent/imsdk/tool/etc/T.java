// Stand-in for the SDK host's small string checks.
package com.tencent.imsdk.tool.etc;

public class T {
    public static boolean ckIsEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The non-empty check over all arguments fails: true when any of them is null or empty. */
    public static boolean ckNonEmpty(String... values) {
        for (String v : values) {
            if (ckIsEmpty(v)) {
                return true;
            }
        }
        return false;
    }
}
