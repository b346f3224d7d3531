// Stand-in for the login backend: the do= actions posted to login.<gameID>.g6.gamesdk.example and
// the pp.m.gamesdk.example/api/login/* routes. It checks each sig with the project's nH, creates
// guest, Facebook, Zalo and Zing ID accounts and sessions in memory, verifies sessions and
// oauth codes, protects and recovers guest accounts, and keeps the bootstrap, event button and
// promotion answers that a test sets (defaults: no notice, no ban, a guest login limit of 4, no buttons,
// no promotion).
package stubserver;

import com.android.m6.guestlogin.model.nH;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class LoginBackend {
    /** returnCode values other than 1 (every one reaches the caller's error path). */
    public static final int OK = 1;
    public static final int ERR_INVALID_GAME = -103;
    public static final int ERR_BAD_SIG = -104;
    public static final int ERR_FACEBOOK = -105;
    public static final int ERR_WRONG_LOGIN = -10;
    public static final int ERR_UNKNOWN_SESSION = -11;
    public static final int ERR_EMAIL_USED = -12;
    public static final int ERR_EMAIL_NOT_FOUND = -13;
    public static final int ERR_ZALO_CODE = -14;
    public static final int ERR_UNKNOWN_ACCOUNT = -15;
    public static final int ERR_MISSING = -16;

    /** One account of the backend. */
    public static final class Account {
        public final String userID;
        /** GU (guest), FB, ZL or ZM (Zing ID). */
        public final String type;
        public final String socialID;
        public String accountName;
        public String deviceID = "";
        public String oauthCode = "";
        /** Zing ID: md5 of the password; protected guest: the password value the client sent. */
        public String password = "";
        public String email = "";
        public long dob;
        public boolean mapped;
        /** The session issued last ("" before the first). */
        public String sessionID = "";

        Account(String userID, String type, String socialID) {
            this.userID = userID;
            this.type = type;
            this.socialID = socialID;
        }
    }

    private final StubServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final List<String> passwordMails = new ArrayList<>();
    private long nextId;

    private String notice;
    private boolean banned;
    private String banUrl = "", banNotify = "", banButton = "";
    private final Map<String, Object> loginChannels = new LinkedHashMap<>();
    private final List<Map<String, Object>> localPush = new ArrayList<>();
    private final List<Map<String, Object>> eventButtons = new ArrayList<>();
    private String promotionUrl;
    private int networkPolicySeconds;
    private int minimumAge;
    private int guestCounter;

    LoginBackend(StubServer server) {
        this.server = server;
        reset();
    }

    synchronized void reset() {
        accounts.clear();
        sessions.clear();
        passwordMails.clear();
        nextId = 1000001;
        notice = null;
        banned = false;
        banUrl = banNotify = banButton = "";
        loginChannels.clear();
        for (String c : new String[] {"GUEST", "ZALO", "FACEBOOK", "GOOGLE", "ZINGME"}) loginChannels.put(c, "true");
        localPush.clear();
        eventButtons.clear();
        promotionUrl = null;
        networkPolicySeconds = 300;
        minimumAge = 18;
        guestCounter = 4;
    }

    // ---- test-facing state ----

    /** Creates a Zing ID account (user name, plain password, date of birth in unix seconds). */
    public synchronized Account createZingAccount(String userName, String password, long dob) {
        Account a = newAccount("ZM", userName, "");
        a.accountName = userName;
        a.password = md5(password);
        a.dob = dob;
        return a;
    }

    /** A guest account bound to a device id, as createUser/guest makes it. */
    public synchronized Account createGuestAccount(String deviceID) {
        return guestFor(deviceID, false);
    }

    public synchronized Account account(String userID) {
        return accounts.get(userID);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** The account for a social id of a type (FB, ZL, ZM), or null. */
    public synchronized Account socialAccount(String type, String socialID) {
        for (Account a : accounts.values())
            if (a.type.equals(type) && a.socialID.equals(socialID)) return a;
        return null;
    }

    public synchronized boolean sessionValid(String userID, String sessionID) {
        return sessionID != null && !sessionID.isEmpty() && userID != null && userID.equals(sessions.get(sessionID));
    }

    /** Ends a session, so later checks of it fail. */
    public synchronized void expireSession(String sessionID) {
        sessions.remove(sessionID);
    }

    /** E-mail addresses a password mail went to (forgetPassword / Forget.Password). */
    public synchronized List<String> passwordMails() {
        return new ArrayList<>(passwordMails);
    }

    /** Bootstrap notice text; null for none. */
    public synchronized void setNotice(String text) {
        notice = text;
    }

    /** Bootstrap ban (url of the new build, its text and button label); banned=false lifts it. */
    public synchronized void setBan(boolean banned, String url, String notify, String button) {
        this.banned = banned;
        banUrl = url;
        banNotify = notify;
        banButton = button;
    }

    /** Shows or hides a channel (GUEST, ZALO, FACEBOOK, GOOGLE, ZINGME) in the bootstrap's login_channel. */
    public synchronized void setLoginChannel(String channel, boolean shown) {
        loginChannels.put(channel, String.valueOf(shown));
    }

    /** Adds a local push item to the bootstrap answer ("local_push": id, title, message, timer). */
    public synchronized void addLocalPush(int id, String title, String message, String timer) {
        localPush.add(Http.obj("id", id, "title", title, "message", message, "timer", timer));
    }

    /** Adds an event button (shown or not, its link and sort index). */
    public synchronized void addEventButton(boolean show, String link, int index) {
        eventButtons.add(Http.obj("show", String.valueOf(show), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "link", link, "index", String.valueOf(index)));
    }

    /** Adds the customer support button (timestamp "-1"; it opens the support page) at a sort index. */
    public synchronized void addSupportButton(int index) {
        eventButtons.add(Http.obj("show", "true", "timestamp", "-1", "link", "", "index", String.valueOf(index)));
    }

    /** Promotion page shown after sign-in; null for none. */
    public synchronized void setPromotion(String url) {
        promotionUrl = url;
    }

    /** The network-check period that Time.getTime answers, in seconds. */
    public synchronized void setNetworkPolicySeconds(int seconds) {
        networkPolicySeconds = seconds;
    }

    /** The age the age check asks for. */
    public synchronized void setMinimumAge(int years) {
        minimumAge = years;
    }

    /** The bootstrap's guest login limit ("counter" in "bann"): an unprotected guest's login that reaches it must protect the account. */
    public synchronized void setGuestCounter(int logins) {
        guestCounter = logins;
    }

    // ---- pp.m.gamesdk.example/api/login/* ----

    synchronized Http.Reply handleApi(Http.Request r) {
        String route = r.path.startsWith("/api/login/") ? r.path.substring("/api/login/".length()) : "";
        String gameID = r.p("gameID");
        String ts = r.p("timestamp");
        String sig = r.p("sig");
        String appID = r.p("appID");
        if (route.isEmpty()) return Http.notFound(r);
        boolean sigOk;
        switch (route) {
            case "createUser/guest": sigOk = StubServer.sigOk(sig, 2, gameID, r.p("deviceID"), ts); break;
            case "createUser/facebook": sigOk = StubServer.sigOk(sig, 3, gameID, r.p("socialID"), r.p("oauthCode"), ts); break;
            case "createUser/zalo": sigOk = StubServer.sigOk(sig, 4, gameID, r.p("socialID"), r.p("oauthCode"), appID, ts); break;
            case "auth/zing": sigOk = StubServer.sigOk(sig, 3, gameID, r.p("u"), r.p("p"), ts); break;
            case "createGameSession/guest": sigOk = StubServer.sigOk(sig, 3, gameID, r.p("userID"), appID, ts); break;
            case "createGameSession/facebook":
            case "createGameSession/zing":
            case "createGameSession/zalo": sigOk = StubServer.sigOk(sig, 4, gameID, r.p("userID"), r.p("oauthCode"), appID, ts); break;
            case "mapGuestEmail": sigOk = StubServer.sigOk(sig, 4, gameID, r.p("userID"), r.p("email"), r.p("password"), ts); break;
            case "recoverGuestEmail": sigOk = StubServer.sigOk(sig, 3, gameID, r.p("email"), r.p("password"), ts); break;
            case "forgetPassword": sigOk = StubServer.sigOk(sig, 2, gameID, r.p("email"), ts); break;
            default: return Http.notFound(r);
        }
        if (!sigOk) return fail(ERR_BAD_SIG, "Invalid signature");
        if (!gameID.equalsIgnoreCase(server.gameId)) return fail(ERR_INVALID_GAME, "Invalid gameID");

        Account a;
        switch (route) {
            case "createUser/guest":
                if (r.p("deviceID").isEmpty()) return fail(ERR_MISSING, "Missing deviceID");
                a = guestFor(r.p("deviceID"), false);
                issue(a);
                return ok(Http.obj("userID", a.userID, "sessionID", a.sessionID, "accountName", a.accountName,
                        "map", a.mapped));
            case "createUser/facebook":
                if (r.p("socialID").isEmpty() || r.p("oauthCode").isEmpty()) return fail(ERR_FACEBOOK, "Invalid Facebook token");
                a = socialFor("FB", r.p("socialID"));
                a.oauthCode = r.p("oauthCode");
                a.deviceID = r.p("deviceID");
                issue(a);
                return ok(Http.obj("userID", a.userID, "sessionID", a.sessionID, "socialID", a.socialID));
            case "createUser/zalo":
                if (!appID.equals(server.zaloAppId)) return fail(ERR_INVALID_GAME, "Invalid Zalo appID");
                if (r.p("socialID").isEmpty() || !r.p("socialID").equals(server.zalo.codeOwner(r.p("oauthCode"))))
                    return fail(ERR_ZALO_CODE, "Invalid Zalo oauth code");
                a = socialFor("ZL", r.p("socialID"));
                a.oauthCode = r.p("oauthCode");
                a.deviceID = r.p("deviceID");
                issue(a);
                return ok(Http.obj("userID", a.userID, "sessionID", a.sessionID, "socialID", a.socialID));
            case "auth/zing":
                a = socialAccount("ZM", r.p("u"));
                if (a == null || !a.password.equalsIgnoreCase(r.p("p"))) return fail(ERR_WRONG_LOGIN, "Wrong user name or password");
                a.oauthCode = StubServer.randomHex(16);
                issue(a);
                return ok(Http.obj("userID", a.userID, "dob", a.dob, "accountName", a.accountName,
                        "sessionID", a.sessionID, "oauthCode", a.oauthCode, "socialID", a.socialID));
            case "createGameSession/guest":
                a = accounts.get(r.p("userID"));
                if (a == null || !a.type.equals("GU")) return fail(ERR_UNKNOWN_ACCOUNT, "Unknown guest account");
                issue(a);
                return ok(Http.obj("userID", a.userID, "sessionID", a.sessionID, "map", a.mapped));
            case "createGameSession/facebook":
            case "createGameSession/zing":
            case "createGameSession/zalo": {
                String type = route.endsWith("facebook") ? "FB" : route.endsWith("zing") ? "ZM" : "ZL";
                a = accounts.get(r.p("userID"));
                if (a == null || !a.type.equals(type) || a.oauthCode.isEmpty() || !a.oauthCode.equals(r.p("oauthCode")))
                    return fail(ERR_UNKNOWN_SESSION, "Login expired, please log in again");
                issue(a);
                return ok(Http.obj("userID", a.userID, "sessionID", a.sessionID, "socialID", a.socialID));
            }
            case "mapGuestEmail":
                a = accounts.get(r.p("userID"));
                if (a == null || !a.type.equals("GU")) return fail(ERR_UNKNOWN_ACCOUNT, "Unknown guest account");
                if (r.p("email").isEmpty() || r.p("password").isEmpty()) return fail(ERR_MISSING, "Missing email or password");
                if (byEmail(r.p("email"), a) != null) return fail(ERR_EMAIL_USED, "Email is already used");
                protect(a, r.p("email"), r.p("password"));
                return ok(Http.obj("userID", a.userID, "accountName", a.accountName, "email", a.email));
            case "recoverGuestEmail":
                a = byEmail(r.p("email"), null);
                if (a == null || !a.password.equals(r.p("password"))) return fail(ERR_WRONG_LOGIN, "Wrong email or password");
                issue(a);
                return ok(Http.obj("userID", a.userID, "accountName", a.accountName, "email", a.email,
                        "sessionID", a.sessionID));
            case "forgetPassword":
                if (byEmail(r.p("email"), null) == null) return fail(ERR_EMAIL_NOT_FOUND, "Email not found");
                passwordMails.add(r.p("email"));
                return ok(Http.obj("email", r.p("email")));
            default:
                return Http.notFound(r);
        }
    }

    // ---- login.<gameID>.g6.gamesdk.example/?do=... ----

    synchronized Http.Reply handleLegacy(Http.Request r) {
        if (r.path.endsWith(".png")) return png(r.path);
        String action = r.p("do");
        String ts = r.p("timestamp");
        String sig = r.p("sig");
        Account a;
        switch (action) {
            case "Createv2.RequestLogin":
                if (!sig.equals(nH.b(ts))) return legacyFail(ERR_BAD_SIG, "Invalid signature");
                if (r.p("device_id").isEmpty()) return legacyFail(ERR_MISSING, "Missing device_id");
                a = guestFor(r.p("device_id"), true);
                issue(a);
                return legacyOk(Http.obj("userID", a.userID, "sessionID", a.sessionID, "map", a.mapped ? "1" : "0"));
            case "Createv2.SendUserID":
                if (!StubServer.sigOk(sig, -1, ts, r.p("userID"), r.p("type"))) return legacyFail(ERR_BAD_SIG, "Invalid signature");
                a = accounts.get(r.p("userID"));
                if (a == null) return legacyFail(ERR_UNKNOWN_ACCOUNT, "Unknown account");
                if (r.p("sessionID").isEmpty()) {
                    if (a.oauthCode.isEmpty() || !a.oauthCode.equals(r.p("oauthcode")))
                        return legacyFail(ERR_UNKNOWN_SESSION, "Invalid session");
                } else if (!sessionValid(a.userID, r.p("sessionID"))) {
                    return legacyFail(ERR_UNKNOWN_SESSION, "Invalid session");
                }
                issue(a);
                return legacyOk(Http.obj("userID", a.userID, "sessionID", a.sessionID, "map", a.mapped ? "1" : "0"));
            case "Mappingv2.updateInfo":
                if (!StubServer.sigOk(sig, -1, ts, r.p("email"), r.p("password"))) return legacyFail(ERR_BAD_SIG, "Invalid signature");
                a = accounts.get(r.p("userID"));
                if (a == null || !sessionValid(a.userID, r.p("sessionID"))) return legacyFail(ERR_UNKNOWN_SESSION, "Invalid session");
                if (r.p("email").isEmpty() || r.p("password").isEmpty()) return legacyFail(ERR_MISSING, "Missing email or password");
                if (byEmail(r.p("email"), a) != null) return legacyFail(ERR_EMAIL_USED, "Email is already used");
                protect(a, r.p("email"), r.p("password"));
                return legacyOk(Http.obj("userID", a.userID, "mail", a.email));
            case "Mappingv2.recoverData":
                if (!StubServer.sigOk(sig, -1, ts, r.p("email"), r.p("password"))) return legacyFail(ERR_BAD_SIG, "Invalid signature");
                a = byEmail(r.p("email"), null);
                if (a == null || !a.password.equals(r.p("password"))) return legacyFail(ERR_WRONG_LOGIN, "Wrong email or password");
                issue(a);
                return legacyOk(Http.obj("userID", a.userID, "sessionID", a.sessionID, "mail", a.email));
            case "Forget.Password":
                if (!StubServer.sigOk(sig, -1, ts, r.p("email"))) return legacyFail(ERR_BAD_SIG, "Invalid signature");
                if (byEmail(r.p("email"), null) == null) return legacyFail(ERR_EMAIL_NOT_FOUND, "Email not found");
                passwordMails.add(r.p("email"));
                return legacyOk(Http.obj("email", r.p("email")));
            case "Bootstrap.show":
                return Http.json(Http.obj(
                        "login_channel", new LinkedHashMap<>(loginChannels),
                        "notify", Http.obj("show", String.valueOf(notice != null), "notify", notice == null ? "" : notice),
                        "bann", Http.obj("banned", String.valueOf(banned), "url", banUrl, "notify", banNotify, "button", banButton,
                                "counter", String.valueOf(guestCounter)),
                        "local_push", new ArrayList<>(localPush)));
            case "EventButton.show":
                return Http.json(Http.obj("show", String.valueOf(!eventButtons.isEmpty()), "data", new ArrayList<>(eventButtons)));
            case "Popup.show":
                return Http.json(Http.obj("show", String.valueOf(promotionUrl != null && !r.p("userID").isEmpty()),
                        "notify", promotionUrl == null ? "" : promotionUrl));
            case "Time.getTime":
                return Http.json(Http.obj("timer", String.valueOf(networkPolicySeconds)));
            case "Age.check":
                return ageCheck(r);
            case "Timer.startTime":
            case "DeviceToken.push":
            case "Log.writeLog":
            case "Log.writeLoginFailed":
            case "Log.writeLogOpenApp":
            case "Tracking.submitTracking":
                return Http.json(Http.obj("returnCode", OK, "message", "recorded " + action));
            case "Cskh.show":
                if (!StubServer.sigOk(sig, -1, r.p("userId"), r.p("accType"), r.p("ts")))
                    return page("Invalid request");
                return page("Customer support for user " + r.p("userId") + " (" + r.p("accType") + ")");
            case "WebView.show":
                return page("Game page for user " + r.p("userId") + ", role " + r.p("rolename"));
            default:
                return Http.notFound(r);
        }
    }

    /**
     * Age check (M6_LicenseVersion.AgeRestricted posts what its caller gives): do=Age.check with
     * dob in unix seconds; errorCode "1" when the age reaches the minimum age.
     */
    private Http.Reply ageCheck(Http.Request r) {
        long dob;
        try {
            dob = Long.parseLong(r.p("dob"));
        } catch (NumberFormatException e) {
            return Http.json(Http.obj("errorCode", "-1", "errorMessage", "Missing or unreadable date of birth"));
        }
        java.time.LocalDate born = java.time.Instant.ofEpochSecond(dob).atZone(java.time.ZoneOffset.UTC).toLocalDate();
        int age = java.time.Period.between(born, java.time.LocalDate.now(java.time.ZoneOffset.UTC)).getYears();
        if (age >= minimumAge) return Http.json(Http.obj("errorCode", "1", "errorMessage", ""));
        return Http.json(Http.obj("errorCode", "-2", "errorMessage", "You must be " + minimumAge + " or older to play"));
    }

    // ---- helpers ----

    private Account newAccount(String type, String socialID, String legacySuffix) {
        String id = (nextId++) + legacySuffix;
        Account a = new Account(id, type, socialID);
        a.accountName = type.equals("GU") ? "guest_" + id.split("-")[0] : socialID;
        accounts.put(id, a);
        return a;
    }

    /** The device's guest account; legacy (Createv2) ids have the form "n-0". */
    private Account guestFor(String deviceID, boolean legacy) {
        for (Account a : accounts.values())
            if (a.type.equals("GU") && a.deviceID.equals(deviceID) && a.userID.contains("-") == legacy) return a;
        Account a = newAccount("GU", "", legacy ? "-0" : "");
        a.deviceID = deviceID;
        return a;
    }

    private Account socialFor(String type, String socialID) {
        Account a = socialAccount(type, socialID);
        return a != null ? a : newAccount(type, socialID, "");
    }

    private Account byEmail(String email, Account except) {
        for (Account a : accounts.values())
            if (a != except && a.mapped && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    private void protect(Account a, String email, String password) {
        a.email = email;
        a.password = password;
        a.mapped = true;
    }

    /** Issues a new session for the account; its earlier session ends. */
    private void issue(Account a) {
        sessions.remove(a.sessionID);
        a.sessionID = StubServer.randomHex(16);
        sessions.put(a.sessionID, a.userID);
    }

    private static Http.Reply ok(Map<String, Object> data) {
        return Http.json(Http.obj("returnCode", OK, "message", "success", "data", data));
    }

    private static Http.Reply fail(int code, String message) {
        return Http.json(Http.obj("returnCode", code, "message", message));
    }

    private static Http.Reply legacyOk(Map<String, Object> data) {
        return Http.json(Http.obj("returnCode", String.valueOf(OK), "message", "success", "data", data));
    }

    private static Http.Reply legacyFail(int code, String message) {
        return Http.json(Http.obj("returnCode", String.valueOf(code), "message", message, "data", Http.obj()));
    }

    private static Http.Reply page(String text) {
        return Http.text(200, "text/html; charset=utf-8", "<html><body><p>" + text.replace("<", "&lt;") + "</p></body></html>");
    }

    /** A small PNG whose colour comes from the image path (event button images). */
    private static Http.Reply png(String path) {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xffffff;
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Http.Reply(200, "image/png", out.toByteArray());
    }

    static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
