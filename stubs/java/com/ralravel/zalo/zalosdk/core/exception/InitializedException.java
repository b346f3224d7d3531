// Stand-in for the Zalo SDK's InitializedException: the SDK was used before it was set up.
package com.ralravel.zalo.zalosdk.core.exception;

public class InitializedException extends RuntimeException {
    public InitializedException(String message) {
        super(message);
    }
}
