/*
 * Holds the shared keys, screen ids, login channel names and endpoint addresses used by the login
 * helpers. Most methods take a Context, look up a stored value by key through FileUtils.get, and
 * either return that value or build a host name from it. The value stored under the GAMEID key is
 * the per-game piece of every login and wallet host built here, so it has to be saved before any
 * of those methods is called. The login API methods near the end return fixed addresses and do not
 * read their Context at all.
 */
package com.android.m6.guestlogin.helper;

import android.content.Context;

import com.android.m6.guestlogin.utils.FileUtils;

public class Constants
{
    //=======LOG===========
    public static final String LOGTAG = "VNG_TRACKING";

    public static final String CLIENT_ID_WEB_APP_TYPE = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    private static String gameID = "";

    //Screens
    public static final int LOGINUI_SCREEN = 2000;
    /**
     * Screen ids run one after another from 2000 to 2005, so a new screen needs an int that is not
     * yet used in this block, or two screens would compare equal.
     */
    public static final int CUSTOMERSUPPORT_SCREEN = 2001;
    public static final int REGISTER_SCREEN = 2002;
    public static final int RECOVER_SCREEN = 2003;
    public static final int FORGOT_PASS_SCREEN = 2004;
    public static final int LOGIN_ZING_SCREEN = 2005;

    public static final String FB_EMAIL = "fbEmail";
    public static final String FB_TOKEN = "fbToken";
    public static final String MTO_TRACKING_TYPE = "MTO_TRACKING_SOCIALTYPE";
    public static final String MTO_TRACKING_UID = "MTO_TRACKING_UID";
    public static final String MTO_ZING_NAME = "MTO_ZING_NAME";

    /**
     * Unlike the final fields around them, these strings are public and not final, so any code can
     * reassign them at runtime, and every later lookup that uses them as a key would change with
     * them.
     */
    public static String FB_LOGIN_TOKEN = "fbToken";
    public static String FB_EXPIRE_TIME = "fbExpiredTime";
    public static String LOADING = "Đang tải...";
    /**
     * GAMEID is a lookup key, not the game id itself: the host-building methods below pass it to
     * FileUtils.get and splice the returned value into their address.
     */
    public static String GAMEID = "gameID";
    public static String VNG_LOGTAG = "VNG_SDK";
    public static String PAYMENTPRIVATE_KEY1 = "payment_private_key1";
    public static String FB_APPID = "fbID";
    public static String ZALO_APP_SECRET = "appsecret_key";
    public static String SECRECTKEY_PAYMENT = "Secretkey_payment";
    public static String ZALO_APP_ID = "appID";
    public static String SENDER_ID = "sender_id";
    public static String PAYMENT_APP_ID = "paymentappid";
    public static String LOGIN_CHANNEL = "login_channel";
    public static String OS_NAME = "android";
    public static String VNG_DEBUG_PAYMENT = "VNG_PAYMENT_DEBUG";
    public static String IS_PROFILEGETTING = "FB_Profile_getting";
    public static String COUNTRY_LOGIN = "country_login";
    public static String COUNTRY_KEY = "country";
    public static String COUNTRY_PAYMENT = "country_payment";
    public static String GAME_VERSION = "GAME_VERSION";

    /**
     * These country names are the keys HashMapUti uses for its country codes; C_OTHER and
     * COUNTRY_OTHER hold the same text, and HashMapUti registers its code under COUNTRY_OTHER.
     */
    public static  String C_VIETNAM = "vietnam";
    public static String C_SINGAPORE ="singapore";
    public static String C_THAILAND ="thailand";
    public static String C_MALAYSIA ="malaysia";
    public static String C_INDO ="indo";

    public static String C_OTHER ="other";
    public static String COUNTRY_OTHER = "other";

    public static String KEY_DISPLAY_NAME = "displayName";
    public static String AGE_VALIDATION = "MTO_AGE_VALIDATION";
    public static String VNG_LOG = "VNG_LOG";

    //Channel MTO
    public final static String FB_CHANNEL = "FB_CHANNEL";
    /**
     * Channel names for the login options, kept final so they cannot be reassigned at runtime the
     * way the keys above can.
     */
    public final static String GG_CHANNEL = "GG_CHANNEL";
    public final static String GUEST_CHANNEL = "GUEST_CHANNEL";
    public final static String LIST_CHANNEL_LOGIN = "list_channel_login";
    public final static String LIST_SUPPORT_DATA = "list_support_data";

    /**
     * Each call reads the game id again instead of caching it, so a changed stored id shows up on
     * the next call. The id becomes the label right after login in the host name. If the lookup
     * returns null, Java string concatenation inserts the text null into the host.
     */
    public static String IMAGE_FIRST_RED(Context ctx)
    {
        String gameID = FileUtils.get(ctx, Constants.GAMEID);
        return "https://login." + gameID + ".g6.gamesdk.example/images/button_first_reddot.png";
    }

    public static String IMAGE_WEB(Context ctx)
    {
        String gameID = FileUtils.get(ctx, Constants.GAMEID);
        return "https://login." + gameID + ".g6.gamesdk.example/images/button_web.png";
    }
    public static String IMAGE_WEB_RED(Context ctx)
    {
        String gameID = FileUtils.get(ctx, Constants.GAMEID);
        return "https://login." + gameID + ".g6.gamesdk.example/images/button_web_reddot.png";
    }

/**
 * The wallet addresses follow the same pattern as the image addresses, but under the wallet label
 * of the host, with a different script path for each check.
 */
public static String WALLET_BALANCE(Context ctx)
{
    String gameID = FileUtils.get(ctx, Constants.GAMEID);
    return "https://wallet." + gameID + ".g6.gamesdk.example/check_balance.php";
}
    public static String WALLET_MEMCACHE(Context ctx)
    {
        String gameID = FileUtils.get(ctx, Constants.GAMEID);
        return "https://wallet." + gameID + ".g6.gamesdk.example/check_memcache.php";
    }

    public static String WALLET_CHECK_IP(Context ctx) {
        String gameID = FileUtils.get(ctx, Constants.GAMEID);
        return "https://wallet." + gameID + ".g6.gamesdk.example/web/check_ip.php";
    }

    /**
     * Returns a key rather than an address: the literal prefix with the game id appended, so a
     * stored id of 123 gives SOCIAL_LOGIN123, and each game gets its own key.
     */
    public static String SOCIAL_LOGIN(Context ctx)
    {
        String gameID = FileUtils.get(ctx, Constants.GAMEID);
        return "SOCIAL_LOGIN"+gameID;
    }

/**
 * These getters return the stored value for their key unchanged, with no parsing or checks; what
 * they return for a missing key depends on FileUtils.get.
 */
public static String FB_APP_ID(Context ctx)
{
    String fbid = FileUtils.get(ctx, Constants.FB_APPID);
    return fbid;
}



    /**
     * Parses the stored text as a base-10 long and unboxes it, so a stored "12345" returns 12345L.
     * Non-numeric text, a value out of the long range or a null lookup result throws
     * NumberFormatException to the caller.
     */
    public static long PAYMENT_APP_ID(Context ctx)
    {
        Long paymentappid = Long.parseLong(FileUtils.get(ctx, Constants.PAYMENT_APP_ID));
        return paymentappid;
    }
    public static String PRIVATE_KEY_1(Context ctx)
    {
        String paymentprivatekey1 = FileUtils.get(ctx, Constants.PAYMENTPRIVATE_KEY1);
        return paymentprivatekey1;
    }

    public static String SECRETKEY_PAYMENT(Context ctx)
    {
        String secretkey = FileUtils.get(ctx, Constants.SECRECTKEY_PAYMENT);
        return secretkey;
    }
    public static String GAMEID(Context ctx)
    {
        String gameid = FileUtils.get(ctx, Constants.GAMEID);
        return gameid;
    }
    public static String APP_SECRET(Context ctx)
    {
        String zaloappsecretkey = FileUtils.get(ctx, Constants.ZALO_APP_SECRET);
        return zaloappsecretkey;
    }

    public static String ZALO_APP_ID(Context ctx)
    {
        String appid = FileUtils.get(ctx, Constants.ZALO_APP_ID);
        return appid;
    }

    /**
     * URL_DEV and URL_REAL build the same login host root, ending in a slash. getURL only ever
     * calls URL_REAL.
     */
    private static String URL_DEV(Context ctx)
    {
        String gameID = FileUtils.get(ctx, Constants.GAMEID);
        return "https://login." + gameID + ".g6.gamesdk.example/";
    }

    private static String URL_REAL(Context ctx)
    {
        String gameID = FileUtils.get(ctx, Constants.GAMEID);
        return "https://login." + gameID + ".g6.gamesdk.example/";
    }

    public static String getURL(Context ctx)
    {
        return Constants.URL_REAL(ctx);
    }

    // ZING_ID
    public static String URL_ZINGID(Context ctx)
    {
        // From here to the end, each endpoint returns a constant address on one shared host.
        // Because ctx is ignored, the result does not depend on the stored game id.
        return "https://pp.m.gamesdk.example/api/login/auth/zing";
    }

    // ZALO
    public static String URL_ZALOLOGIN(Context ctx)
    {
        return "https://pp.m.gamesdk.example/api/login/createUser/zalo";
    }

    // GUEST
    public static String URL_GUESTLOGIN(Context ctx)
    {
        return "https://pp.m.gamesdk.example/api/login/createUser/guest";
    }

    // FACEBOOK
    public static String URL_FBLOGIN(Context ctx)
    {
        return "https://pp.m.gamesdk.example/api/login/createUser/facebook";
    }

    public static String URL_PROTECTACCOUNT(Context ctx)
    {
        return "https://pp.m.gamesdk.example/api/login/mapGuestEmail";
    }

    public static String URL_GAMESESSIONFORGUEST(Context ctx)
    {
        // The createGameSession paths form a second set, one for each login channel, next to the
        // createUser paths above; each channel has an address in both sets.
        return "https://pp.m.gamesdk.example/api/login/createGameSession/guest";
    }

    public static String URL_GAMESESSIONFORZALO(Context ctx)
    {
        return "https://pp.m.gamesdk.example/api/login/createGameSession/zalo";
    }

    public static String URL_GAMESESSIONFORZINGID(Context ctx)
    {
        return "https://pp.m.gamesdk.example/api/login/createGameSession/zing";
    }

    public static String URL_GAMESESSIONFORFB(Context ctx)
    {
        return "https://pp.m.gamesdk.example/api/login/createGameSession/facebook";
    }

    public static String URL_RECOVERY(Context ctx)
    {
        return "https://pp.m.gamesdk.example/api/login/recoverGuestEmail";
    }

    public static String URL_FORGETPASS(Context ctx)
    {
        return "https://pp.m.gamesdk.example/api/login/forgetPassword";
    }

}
