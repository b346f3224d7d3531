/*
 * Holds two configuration error codes and messages that tell a developer which manifest meta-data
 * entry is missing. Any other code returns an empty string.
 */
package com.android.m6.guestlogin.helper;

public class M6_ErrorCode
{
    public static final int ERROR_MISSING_SENDER_ID = -2001;
    public static final int ERROR_MISSING_GAME_ID = -2002;

    public static String getErrorMessage(int errorCode)
    {
        String result = "";

        switch (errorCode)
        {
            case ERROR_MISSING_SENDER_ID:
                // In Java source, the doubled backslash puts a single backslash into the message
                // text.
                result = "Missing sender_id. " +
                        "Check that <meta-data android:name='sender_id' android:value='\\ xxxxxxxxx'/> " +
                        "is in the <application> element of AndroidManifest.xml";
                break;
            case ERROR_MISSING_GAME_ID:
                // The message points to both the manifest entry and the string resource it
                // references, because the gameID value is read through @string/gameID.
                result = "Missing gameID. " +
                        "Check that <meta-data android:name='gameID' android:value='@string/gameID' /> " +
                        "is in the <application> element of AndroidManifest.xml & <string name='gameID'></string> of /res/values/string.xml";
                break;
            default:
                break;
        }

        return result;
    }
}
