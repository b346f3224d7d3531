/*
 * Maps a set of negative SDK error codes to English messages through a switch that returns an
 * empty string for any code it does not handle.
 */
package com.android.m6.guestlogin.helper;

public class ErrorCode
{
    //========= Error codes ========

    public static final int UNKNOWN_ERROR = -101;
    public static final int NOT_CONNECTION = -102;
    public static final int INVALID_GAME_CODE = -103;
    public static final int INVALID_API_KEY = -104;
    public static final int FACEBOOK_LOGIN_ERROR = -105;
    public static final int GOOGLE_LOGIN_ERROR = -106;


    public static String getErrorMessage(int errorCode)
    {
        String result = "";

        switch (errorCode)
        {
            case UNKNOWN_ERROR:
                result = "Unknown error";
                break;
            case NOT_CONNECTION:
                result = "Internet connection error";
                break;
            case INVALID_GAME_CODE:
                result = "Your gamecode is invalid";
                break;
            case INVALID_API_KEY:
                result = "Your APIKEY is invalid";
                break;
            // The Facebook and Google login codes, RESULT_OK and any unknown value all land here,
            // so getErrorMessage(-105) returns "".
            default:
                break;
        }

        return result;
    }

    /**
     * The success value is positive, which keeps it apart from the negative error codes above.
     */
    public static final int RESULT_OK = 1;

}
