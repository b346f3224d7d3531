// Stand-in for the Zalo account that the Zalo app or web login signs in: a test or a try sets it;
// with none set a login answers cancel. The stand-in server keeps its own copy of the account, its
// oauth code and friends (StubServer.zalo.setAccount / addFriend), set to the same values.
package com.ralravel.zalo.zalosdk.oauth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZaloStandIn {
    private static long userId;
    private static String displayName;
    private static String oauthCode;
    private static JSONArray friends = new JSONArray();

    private ZaloStandIn() {
    }

    /** Sets the account that the next login signs in, with an empty avatar and no friends. */
    public static void setAccount(long userId, String displayName, String oauthCode) {
        ZaloStandIn.userId = userId;
        ZaloStandIn.displayName = displayName;
        ZaloStandIn.oauthCode = oauthCode;
        friends = new JSONArray();
    }

    /** Adds a friend in the shape of the Open API friend list entries. */
    public static void addFriend(long friendId, String displayName, boolean usingApp) {
        try {
            friends.put(new JSONObject().put("userId", String.valueOf(friendId))
                    .put("displayName", displayName).put("avatar", "")
                    .put("usingApp", String.valueOf(usingApp)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Drops the account and signs the SDK out. */
    public static void clear() {
        setAccount(0, null, null);
        ZaloSDK.Instance.unauthenticate();
    }

    public static boolean hasAccount() {
        return oauthCode != null;
    }

    public static long getUserId() {
        return userId;
    }

    public static String getDisplayName() {
        return displayName;
    }

    public static String getOauthCode() {
        return oauthCode;
    }

    /** The friends as entries with userId, displayName, avatar and usingApp ("true"/"false"). */
    public static JSONArray getFriends() {
        try {
            return new JSONArray(friends.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
