// Stand-in for the Zalo servers: oauth.zaloapp.com (validate an oauth code, exchange it for an
// access token) and openapi.zaloapp.com (friend list query with paging, photo upload, and the
// sendmsg / postfeed / invite actions that UploadPhotoActivity and ZaloInviteFriendActivity post). It answers
// from the stand-in Zalo accounts a test sets (user id, name, oauth code, friends) and keeps the
// tokens it issued and the uploads it received.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Zalo {
    /** Zalo error codes in the "error" field (0 is success). */
    public static final int ERR_CODE = -1001;
    public static final int ERR_TOKEN = -1002;
    public static final int ERR_APP = -1003;
    public static final int ERR_PHOTO = -1004;
    public static final int ERR_FRIEND = -1005;

    /** One stand-in Zalo user. */
    public static final class User {
        public final String userId;
        public final String displayName;
        public final String avatar;
        /** Set by a test; the backend having a Zalo account for the user counts too. */
        public boolean usingApp;

        User(String userId, String displayName, boolean usingApp) {
            this.userId = userId;
            this.displayName = displayName;
            this.avatar = "https://" + StubServer.ZALO_API_HOST + "/avatar/" + userId + ".jpg";
            this.usingApp = usingApp;
        }
    }

    /** One upload received. */
    public static final class Upload {
        public final String userId;
        public final String photoId;
        public final Map<String, String> params;
        public final byte[] data;

        Upload(String userId, String photoId, Map<String, String> params, byte[] data) {
            this.userId = userId;
            this.photoId = photoId;
            this.params = params;
            this.data = data;
        }
    }

    /** One message, feed post or invite received through /query (act sendmsg, postfeed, invite). */
    public static final class Post {
        public final String id = StubServer.randomHex(8);
        public final String userId;
        public final String act;
        public final String photoId;
        public final String message;
        public final List<String> friends;

        Post(String userId, String act, String photoId, String message, List<String> friends) {
            this.userId = userId;
            this.act = act;
            this.photoId = photoId;
            this.message = message;
            this.friends = friends;
        }
    }

    private final StubServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, List<String>> friends = new LinkedHashMap<>();
    /** oauth code to user id. */
    private final Map<String, String> codes = new LinkedHashMap<>();
    /** access token to user id. */
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();

    Zalo(StubServer server) {
        this.server = server;
    }

    synchronized void reset() {
        users.clear();
        friends.clear();
        codes.clear();
        tokens.clear();
        uploads.clear();
        posts.clear();
    }

    /** Sets a stand-in Zalo account and the oauth code its sign-in gives. */
    public synchronized User setAccount(String userId, String displayName, String oauthCode) {
        User u = users.computeIfAbsent(userId, id -> new User(id, displayName, true));
        friends.putIfAbsent(userId, new ArrayList<>());
        if (oauthCode != null) codes.put(oauthCode, userId);
        return u;
    }

    /** Adds a friend (a Zalo user of its own) to an account's friend list. */
    public synchronized User addFriend(String userId, String friendId, String displayName, boolean usingApp) {
        User f = users.computeIfAbsent(friendId, id -> new User(id, displayName, usingApp));
        friends.computeIfAbsent(userId, id -> new ArrayList<>()).add(friendId);
        return f;
    }

    /** Makes an oauth code invalid (as when it expires). */
    public synchronized void revokeCode(String oauthCode) {
        codes.remove(oauthCode);
    }

    /** The user an oauth code belongs to, or null. */
    public synchronized String codeOwner(String oauthCode) {
        return oauthCode == null ? null : codes.get(oauthCode);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized List<Post> posts() {
        return new ArrayList<>(posts);
    }

    private Upload upload(String userId, String photoId) {
        for (Upload u : uploads) if (u.userId.equals(userId) && u.photoId.equals(photoId)) return u;
        return null;
    }

    synchronized Http.Reply handle(Http.Request r) {
        if (r.host.equals(StubServer.ZALO_OAUTH_HOST)) {
            if (r.path.equals("/v2/mobile/validate_oauth_code")) {
                if (!r.p("app_id").equals(server.zaloAppId))
                    return Http.json(Http.obj("error", ERR_APP, "message", "Invalid app_id", "data", Http.obj("uid", "0")));
                String uid = codeOwner(r.p("code"));
                if (uid == null)
                    return Http.json(Http.obj("error", ERR_CODE, "message", "Invalid oauth code", "data", Http.obj("uid", "0")));
                return Http.json(Http.obj("error", 0, "message", "Success", "data", Http.obj("uid", uid)));
            }
            if (r.path.equals("/v2/access_token")) {
                if (!r.p("app_id").equals(server.zaloAppId) || !r.p("app_secret").equals(server.zaloAppSecret))
                    return Http.json(Http.obj("error", ERR_APP, "message", "Invalid app_id or app_secret"));
                String uid = codeOwner(r.p("code"));
                if (uid == null) return Http.json(Http.obj("error", ERR_CODE, "message", "Invalid oauth code"));
                String token = StubServer.randomHex(24);
                tokens.put(token, uid);
                return Http.json(Http.obj("access_token", token, "expires_in", "3600"));
            }
            return Http.notFound(r);
        }
        String uid = tokens.get(r.has("accessTok") ? r.p("accessTok") : r.p("access_token"));
        String appid = r.has("appid") ? r.p("appid") : r.p("app_id");
        if (!appid.equals(server.zaloAppId)) return Http.json(Http.obj("error", ERR_APP, "message", "Invalid appid"));
        if (uid == null) return Http.json(Http.obj("error", ERR_TOKEN, "message", "Invalid access token"));
        if (r.path.equals("/query") && r.p("act").equals("lstfri")) {
            int pos, count;
            try {
                pos = Integer.parseInt(r.p("pos"));
                count = Integer.parseInt(r.p("count"));
            } catch (NumberFormatException e) {
                return Http.json(Http.obj("error", -1, "message", "Invalid pos or count"));
            }
            List<String> all = friends.getOrDefault(uid, new ArrayList<>());
            List<Object> page = new ArrayList<>();
            for (int i = Math.max(0, pos); i < all.size() && page.size() < count; i++) {
                User f = users.get(all.get(i));
                boolean using = f.usingApp || server.login.socialAccount("ZL", f.userId) != null;
                page.add(Http.obj("userId", f.userId, "displayName", f.displayName, "avatar", f.avatar,
                        "usingApp", String.valueOf(using)));
            }
            return Http.json(Http.obj("error", 0, "total", all.size(), "result", page));
        }
        if (r.path.equals("/upload")) {
            byte[] data = r.files.get("upload");
            if (data == null || data.length == 0) return Http.json(Http.obj("error", -1, "message", "No file uploaded"));
            String photoId = StubServer.randomHex(8);
            uploads.add(new Upload(uid, photoId, r.params, data));
            return Http.json(Http.obj("error", 0, "message", "Success", "result", photoId));
        }
        String act = r.p("act");
        if (r.path.equals("/query") && (act.equals("sendmsg") || act.equals("postfeed") || act.equals("invite"))) {
            String photoId = r.p("photoId");
            if (!(act.equals("invite") && photoId.isEmpty()) && upload(uid, photoId) == null)
                return Http.json(Http.obj("error", ERR_PHOTO, "message", "Unknown photoId"));
            List<String> to = new ArrayList<>();
            if (act.equals("invite")) {
                List<String> mine = friends.getOrDefault(uid, new ArrayList<>());
                for (String id : r.p("friends").split(",")) {
                    if (id.isEmpty()) continue;
                    if (!mine.contains(id)) return Http.json(Http.obj("error", ERR_FRIEND, "message", "Not a friend: " + id));
                    to.add(id);
                }
                if (to.isEmpty()) return Http.json(Http.obj("error", ERR_FRIEND, "message", "No friend chosen"));
            }
            Post post = new Post(uid, act, photoId, r.p("message"), to);
            posts.add(post);
            return Http.json(Http.obj("error", 0, "message", "Success",
                    "result", Http.obj("act", act, "id", post.id, "photoId", photoId, "to", to)));
        }
        return Http.notFound(r);
    }
}
