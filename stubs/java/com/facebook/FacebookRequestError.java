// Stand-in for the Facebook SDK's FacebookRequestError: the error of a failed Graph request.
package com.facebook;

/**
 * Unlike the SDK, it offers no error getters.
 */
public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
