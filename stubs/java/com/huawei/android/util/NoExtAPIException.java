/*
 * Stand-in for the vendor's exception thrown when a device lacks a vendor extension API.
 */
package com.huawei.android.util;

public class NoExtAPIException extends UnsupportedOperationException {
    public NoExtAPIException(String message) {
        super(message);
    }
}
