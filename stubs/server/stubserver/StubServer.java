// Stand-in for every remote host the code calls: one HTTPS server on 127.0.0.1:443 (the names in
// stubs/hosts point there) that routes by the Host header and the path to the login backend, the
// SDK host's login server, the Zalo hosts and the wallet host. Every answer is computed from the
// request and the in-memory state below; tests reset it and set accounts and balances through the
// typed parts (login, host, zalo, wallet).
package stubserver;

import com.android.m6.guestlogin.model.nH;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final String LOGIN_HOST_SUFFIX = ".g6.gamesdk.example";
    public static final String PP_HOST = "pp.m.gamesdk.example";
    public static final String IMSDK_HOST = "imsdk.gamesdk.example";
    public static final String ZALO_OAUTH_HOST = "oauth.zaloapp.com";
    public static final String ZALO_API_HOST = "openapi.zaloapp.com";

    private static StubServer instance;

    private final HttpsServer server;
    private final List<Http.Request> received = new ArrayList<>();
    private boolean unavailable;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The app's configuration as the backend knows it (from src/main/assets/VNGConfiguration.ref). */
    public String gameId;
    public String zaloAppId;
    public String zaloAppSecret;
    public String paymentSecretKey;

    public final LoginBackend login = new LoginBackend(this);
    public final HostLogin host = new HostLogin(this);
    public final Zalo zalo = new Zalo(this);
    public final Wallet wallet = new Wallet(this);

    private StubServer() throws Exception {
        readConfig();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        try (InputStream in = new FileInputStream("target/stub-server.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Listens where stubs/hosts points the names (127.0.0.1 unless a work tree maps them elsewhere).
        server = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("pp.m.gamesdk.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> {
            Http.Reply reply;
            try {
                Http.Request r = Http.read(ex);
                synchronized (StubServer.this) {
                    received.add(r);
                    reply = route(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = Http.text(500, "text/plain; charset=utf-8", String.valueOf(e));
            }
            Http.write(ex, reply);
        });
        server.start();
    }

    /** Starts the server once per class loader and returns it; later calls return the same one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server could not start on 127.0.0.1:443", e);
            }
        }
        return instance;
    }

    /** Stops the server (for the launcher and smoke runs); start() makes a new one. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    /** Clears every host's state and the request log; the configuration is read again. */
    public synchronized void reset() {
        received.clear();
        unavailable = false;
        readConfig();
        login.reset();
        host.reset();
        zalo.reset();
        wallet.reset();
    }

    /** While set, every host answers 503 (an outage: the callers' network failure paths). */
    public synchronized void setUnavailable(boolean down) {
        unavailable = down;
    }

    /** Every request received since the last reset, oldest first. */
    public synchronized List<Http.Request> requests() {
        return new ArrayList<>(received);
    }

    /** Requests received for one host whose path starts with pathPrefix. */
    public synchronized List<Http.Request> requests(String host, String pathPrefix) {
        List<Http.Request> out = new ArrayList<>();
        for (Http.Request r : received)
            if (r.host.equals(host) && r.path.startsWith(pathPrefix)) out.add(r);
        return out;
    }

    /** Requests to the login backend with the given do= action. */
    public synchronized List<Http.Request> actions(String doAction) {
        List<Http.Request> out = new ArrayList<>();
        for (Http.Request r : received)
            if (r.host.equals(loginHost()) && doAction.equals(r.params.get("do"))) out.add(r);
        return out;
    }

    public String loginHost() {
        return "login." + gameId + LOGIN_HOST_SUFFIX;
    }

    public String walletHost() {
        return "wallet." + gameId + LOGIN_HOST_SUFFIX;
    }

    private Http.Reply route(Http.Request r) {
        if (unavailable) return Http.text(503, "text/plain; charset=utf-8", "Service unavailable");
        if (r.host.equals(loginHost())) return login.handleLegacy(r);
        if (r.host.equals(PP_HOST)) return login.handleApi(r);
        if (r.host.equals(IMSDK_HOST)) return host.handle(r);
        if (r.host.equals(ZALO_OAUTH_HOST) || r.host.equals(ZALO_API_HOST)) return zalo.handle(r);
        if (r.host.equals(walletHost())) return wallet.handle(r);
        return Http.notFound(r);
    }

    private void readConfig() {
        gameId = "cfm";
        zaloAppId = "";
        zaloAppSecret = "";
        paymentSecretKey = "";
        Path ref = Paths.get("src/main/assets/VNGConfiguration.ref");
        if (!Files.isRegularFile(ref)) return;
        try {
            String xml = new String(Files.readAllBytes(ref), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<\\s*(\\w+)\\s*>([^<]*)<\\s*/\\s*\\1\\s*>").matcher(xml);
            while (m.find()) {
                String tag = m.group(1).toLowerCase();
                String text = m.group(2).trim();
                switch (tag) {
                    case "gameid": gameId = text; break;
                    case "zaloappid": zaloAppId = text; break;
                    case "appsecretkey": zaloAppSecret = text; break;
                    case "serectkey": paymentSecretKey = text; break;
                    default: break;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- shared helpers ----

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /**
     * Whether sig is nH.a over values. The value at tsIndex is the request's timestamp; some
     * callers read the clock again for the sig, so the next second is accepted too.
     */
    static boolean sigOk(String sig, int tsIndex, String... values) {
        if (sig == null || sig.isEmpty()) return false;
        if (sig.equals(nH.a(values.clone()))) return true;
        if (tsIndex < 0) return false;
        try {
            String[] next = values.clone();
            next[tsIndex] = Long.toString(Long.parseLong(values[tsIndex]) + 1);
            return sig.equals(nH.a(next));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
