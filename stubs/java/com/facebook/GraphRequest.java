// Stand-in for the Facebook SDK's GraphRequest: answers "me" and "me/friends" (with each friend's
// picture when asked for) from the stand-in account (FacebookStandIn) when the token is that
// account's, on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * The httpMethod argument is ignored; this stub has only GET, while the SDK also has POST and
     * DELETE.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        // The response is built at once on the calling thread, while the SDK runs the request as a
        // background task.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || !FacebookStandIn.hasAccount() || accessToken.isExpired()
                || !accessToken.getToken().equals(FacebookStandIn.getToken())
                || !accessToken.getUserId().equals(FacebookStandIn.getUserId())) {
            return new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        path = path.replaceFirst("^v[0-9]+\\.[0-9]+/", "");
        List<String> fields = fields(parameters.getString("fields"));
        try {
            if (path.equals("me")) {
                return new GraphResponse(user(fields), null);
            }
            if (path.equals("me/friends")) {
                JSONArray data = new JSONArray();
                for (JSONObject friend : FacebookStandIn.getFriends()) {
                    JSONObject entry = new JSONObject();
                    for (String field : fields) {
                        if (friend.has(field)) {
                            entry.put(field, friend.get(field));
                        } else if (field.equals("picture")) {
                            entry.put("picture", picture(friend.getString("id")));
                        }
                    }
                    entry.put("id", friend.get("id"));
                    data.put(entry);
                }
                // Every friend comes back in one page, with no paging or summary, unlike the Graph
                // API.
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError(2500, "Unknown path components: /" + path));
    }

    private static JSONObject user(List<String> fields) throws JSONException {
        JSONObject me = new JSONObject();
        for (String field : fields) {
            if (field.equals("name")) {
                me.put("name", FacebookStandIn.getName());
            } else if (field.equals("email")) {
                me.putOpt("email", FacebookStandIn.getEmail());
            } else if (field.equals("token_for_business")) {
                // This is a fixed value built from the user id, not an opaque token as the Graph
                // API gives.
                me.put("token_for_business", "business_" + FacebookStandIn.getUserId());
            }
        }
        me.put("id", FacebookStandIn.getUserId());
        return me;
    }

    /** The Graph API's picture field: every user has one, a silhouette when none was set. */
    private static JSONObject picture(String id) throws JSONException {
        // is_silhouette is always true here, while the Graph API reports whether the user set a
        // picture.
        return new JSONObject().put("data", new JSONObject()
                .put("url", "https://graph.facebook.com/" + id + "/picture").put("is_silhouette", true));
    }

    /** Field names of a "fields" parameter; modifiers such as ".type(large)" are dropped. */
    private static List<String> fields(String spec) {
        List<String> names = new ArrayList<String>();
        if (spec == null) {
            names.add("id");
            names.add("name");
            return names;
        }
        for (String part : spec.split(",")) {
            String field = part.trim().split("[.{(]")[0];
            if (field.length() > 0) {
                names.add(field);
            }
        }
        return names;
    }
}
