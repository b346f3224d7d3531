// Stand-in for the SDK host's login server: imsdk.gamesdk.example/login/guid and /login/guid_strict.
// It checks the channel session (userID + sessionID) against the login backend's sessions, keeps
// one open id per channel user, and answers in the shape the host's login result reads.
// retCode: 1 success; -258 strict login for a user with no open id yet; -905 a game id the server
// does not know (when a test registered any); -1 missing or unknown channel session; -2 a Google
// login (iWithChannel 3) of a user whose Google account is not bound yet and that brings no authCode
// (a login with one binds it).
package stubserver;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class HostLogin {
    public static final int OK = 1;
    public static final int ERR_STRICT = -258;
    public static final int ERR_KEYSTORE = -905;
    public static final int ERR_SESSION = -1;
    public static final int ERR_GOOGLE_UNBOUND = -2;
    /** Lifetime of an issued host token, in seconds. */
    public static final long TOKEN_EXPIRE = 7 * 24 * 3600;

    private final StubServer server;
    /** "iChannel:userID" to open id. */
    private final Map<String, String> openIds = new LinkedHashMap<>();
    /** open id to the token issued last. */
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Set<String> games = new HashSet<>();
    /** Channel users whose Google account is bound. */
    private final Set<String> googleBound = new HashSet<>();
    private boolean breakNext;
    private long nextOpenId;

    HostLogin(StubServer server) {
        this.server = server;
        reset();
    }

    synchronized void reset() {
        openIds.clear();
        tokens.clear();
        games.clear();
        googleBound.clear();
        breakNext = false;
        nextOpenId = 880000001L;
    }

    /** Limits the accepted iGameId values; others get -905. With none registered every id is accepted. */
    public synchronized void registerGame(String iGameId) {
        games.add(iGameId);
    }

    /** The next answer arrives cut short (a broken reply). */
    public synchronized void breakNextReply() {
        breakNext = true;
    }

    /** The open id bound to a channel user, or null. */
    public synchronized String openId(String iChannel, String userID) {
        return openIds.get(iChannel + ":" + userID);
    }

    /** The token issued last for an open id, or null. */
    public synchronized String token(String openId) {
        return tokens.get(openId);
    }

    synchronized Http.Reply handle(Http.Request r) {
        Http.Reply reply = answer(r);
        if (!breakNext) return reply;
        breakNext = false;
        return new Http.Reply(reply.status, reply.type, java.util.Arrays.copyOf(reply.body, reply.body.length / 2));
    }

    private Http.Reply answer(Http.Request r) {
        boolean strict;
        if (r.path.equals("/login/guid")) strict = false;
        else if (r.path.equals("/login/guid_strict")) strict = true;
        else return Http.notFound(r);
        String userID = r.p("userID");
        if (!games.isEmpty() && !games.contains(r.p("iGameId")))
            return fail(ERR_KEYSTORE, "Game " + r.p("iGameId") + " is not configured for this key store");
        if (!server.login.sessionValid(userID, r.p("sessionID")))
            return fail(ERR_SESSION, "Invalid channel session");
        if (r.p("iWithChannel").equals("3") && !googleBound.contains(userID)) {
            if (r.p("authCode").isEmpty()) return fail(ERR_GOOGLE_UNBOUND, "Google account not bound, send its authCode");
            googleBound.add(userID);
        }
        String key = r.p("iChannel") + ":" + userID;
        String openId = openIds.get(key);
        if (openId == null) {
            if (strict) return fail(ERR_STRICT, "No account bound to this channel user");
            openId = String.valueOf(nextOpenId++);
            openIds.put(key, openId);
        }
        String token = StubServer.randomHex(20);
        tokens.put(openId, token);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("retCode", OK);
        m.put("retMsg", "success");
        m.put("openId", openId);
        m.put("guidToken", token);
        m.put("channelUserId", userID);
        m.put("channelToken", r.has("Access_Token") ? r.p("Access_Token") : r.p("sessionID"));
        m.put("channelTokenExpire", TOKEN_EXPIRE);
        return Http.json(m);
    }

    private static Http.Reply fail(int code, String message) {
        return Http.json(Http.obj("retCode", code, "retMsg", message));
    }
}
