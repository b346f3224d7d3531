// Stand-in for the wallet host wallet.<gameID>.g6.gamesdk.example: check_balance.php (opens the
// order and answers the user's balance, so the client goes on to pay), check_memcache.php (where a
// billed order stands) and web/check_ip.php. It answers from its own balances and orders and checks
// each Sig (nH over UserID, appTransID, ItemID, ServerID, GameID, Amount and the payment secret).
// An order only becomes paid through a test's own call (paid): unpaid is the default. A test may
// also break one script (breakScript).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Wallet {
    /** check_balance ErrorCode: the order is open, go on to pay. */
    public static final int OK = 1;
    public static final int ERR_BAD_SIG = -2;
    public static final int ERR_INVALID_GAME = -3;
    public static final int ERR_BAD_ORDER = -4;

    /** Order states. */
    public enum Status { PENDING, PAID, FAILED, NOT_CHARGED }

    /** One order, keyed by appTransID. */
    public static final class Order {
        public final String appTransID;
        public final String userID;
        public final String itemID;
        public final String serverID;
        public final long amount;
        public Status status = Status.PENDING;
        public String failure = "";

        Order(String appTransID, String userID, String itemID, String serverID, long amount) {
            this.appTransID = appTransID;
            this.userID = userID;
            this.itemID = itemID;
            this.serverID = serverID;
            this.amount = amount;
        }
    }

    private final StubServer server;
    private final Map<String, Long> balances = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String> blockedIps = new ArrayList<>();
    private final Map<String, Integer> brokenScripts = new LinkedHashMap<>();

    Wallet(StubServer server) {
        this.server = server;
    }

    synchronized void reset() {
        balances.clear();
        orders.clear();
        blockedIps.clear();
        brokenScripts.clear();
    }

    /** Sets a user's wallet balance (creating the wallet). */
    public synchronized void setBalance(String userID, long balance) {
        balances.put(userID, balance);
    }

    /** The user's balance (0 when none was set). */
    public synchronized long balance(String userID) {
        Long b = balances.get(userID);
        return b == null ? 0 : b;
    }

    /** The payment provider's notice that an order was paid: it is delivered. */
    public synchronized void paid(String appTransID) {
        Order o = orders.get(appTransID);
        if (o == null) throw new IllegalArgumentException("unknown order " + appTransID);
        o.status = Status.PAID;
    }

    /** The payment provider's notice that an order's payment failed. */
    public synchronized void fail(String appTransID, String reason) {
        Order o = orders.get(appTransID);
        if (o == null) throw new IllegalArgumentException("unknown order " + appTransID);
        o.status = Status.FAILED;
        o.failure = reason;
    }

    /** The payment provider's notice that an order was not charged: the client pays it again. */
    public synchronized void notCharged(String appTransID) {
        Order o = orders.get(appTransID);
        if (o == null) throw new IllegalArgumentException("unknown order " + appTransID);
        o.status = Status.NOT_CHARGED;
    }

    /**
     * Makes one script (e.g. "/check_memcache.php") fail as a broken deployment does: it answers
     * the given status with an HTML error page instead of JSON.
     */
    public synchronized void breakScript(String path, int status) {
        brokenScripts.put(path, status);
    }

    public synchronized Order order(String appTransID) {
        return orders.get(appTransID);
    }

    /** Makes web/check_ip.php refuse an address. */
    public synchronized void blockIp(String ip) {
        blockedIps.add(ip);
    }

    synchronized Http.Reply handle(Http.Request r) {
        Integer broken = brokenScripts.get(r.path);
        if (broken != null)
            return Http.text(broken, "text/html; charset=utf-8", "<html><body>Script error</body></html>");
        switch (r.path) {
            case "/check_balance.php": return checkBalance(r);
            case "/check_memcache.php": return checkOrder(r);
            case "/web/check_ip.php":
                boolean allowed = !blockedIps.contains(r.remoteAddress);
                return Http.json(Http.obj("ErrorCode", allowed ? 1 : 0, "IP", r.remoteAddress,
                        "Content", allowed ? "Allowed" : "Payment is not available from this address"));
            default: return Http.notFound(r);
        }
    }

    private boolean sigOk(Http.Request r) {
        return StubServer.sigOk(r.p("Sig"), -1, r.p("UserID"), r.p("appTransID"), r.p("ItemID"), r.p("ServerID"),
                r.p("GameID"), r.p("Amount"), server.paymentSecretKey);
    }

    private Http.Reply checkBalance(Http.Request r) {
        if (!sigOk(r)) return reply(ERR_BAD_SIG, "Invalid signature", 0);
        if (!r.p("GameID").equals(server.gameId)) return reply(ERR_INVALID_GAME, "Invalid GameID", 0);
        long amount;
        try {
            amount = Long.parseLong(r.p("Amount"));
        } catch (NumberFormatException e) {
            return reply(ERR_BAD_ORDER, "Invalid Amount", 0);
        }
        String user = r.p("UserID");
        String tx = r.p("appTransID");
        if (user.isEmpty() || tx.isEmpty() || amount <= 0) return reply(ERR_BAD_ORDER, "Invalid order", 0);
        Order o = orders.get(tx);
        if (o == null) {
            o = new Order(tx, user, r.p("ItemID"), r.p("ServerID"), amount);
            orders.put(tx, o);
        } else if (!o.userID.equals(user) || o.amount != amount) {
            return reply(ERR_BAD_ORDER, "Order " + tx + " does not match", balance(user));
        }
        if (o.status == Status.PAID) return reply(ERR_BAD_ORDER, "Order " + tx + " is already paid", balance(user));
        if (o.status == Status.NOT_CHARGED) o.status = Status.PENDING;
        return reply(OK, "Order " + tx + " is open", balance(user));
    }

    /**
     * Where an order stands (answered into PayServerResponseListener): ErrorCode -1 while no
     * payment notice came; ErrorCode 1 with ErrorCodeBilling 3 when paid, 2 when the payment
     * failed, 1 when it was not charged (the client checks the balance and pays again, which opens
     * the order anew); ErrorCode -4 for an unknown order or -2 for a bad Sig.
     */
    private Http.Reply checkOrder(Http.Request r) {
        if (!sigOk(r)) return Http.json(Http.obj("ErrorCode", ERR_BAD_SIG, "Content", "Invalid signature", "ErrorCodeBilling", 0));
        Order o = orders.get(r.p("appTransID"));
        if (o == null || !o.userID.equals(r.p("UserID")))
            return Http.json(Http.obj("ErrorCode", ERR_BAD_ORDER, "Content", "Unknown order", "ErrorCodeBilling", 0));
        switch (o.status) {
            case PENDING:
                return Http.json(Http.obj("ErrorCode", -1, "Content", "Order is being processed", "ErrorCodeBilling", 0));
            case PAID:
                return Http.json(Http.obj("ErrorCode", 1, "Content", "Order " + o.appTransID + " is delivered", "ErrorCodeBilling", 3));
            case NOT_CHARGED:
                return Http.json(Http.obj("ErrorCode", 1, "Content", "Order " + o.appTransID + " was not charged", "ErrorCodeBilling", 1));
            default:
                return Http.json(Http.obj("ErrorCode", 1, "Content", "Payment failed: " + o.failure, "ErrorCodeBilling", 2));
        }
    }

    private static Http.Reply reply(int code, String content, long balance) {
        return Http.json(Http.obj("ErrorCode", code, "Content", content, "Balance", balance));
    }
}
