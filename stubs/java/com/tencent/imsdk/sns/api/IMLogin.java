// Stand-in for the SDK host's login API: a static facade that loads the channel's plug-ins by
// class name (com.tencent.imsdk.<channel lower>.login.<channel>Login, .friend.<channel>Friend,
// .share.<channel>Share), initializes them with the host's context and hands calls on.
package com.tencent.imsdk.sns.api;

import android.content.Context;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.base.IMFriendBase;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMShareBase;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.List;

public class IMLogin {
    private static Context sContext;
    private static IMLoginBase sLogin;
    private static IMFriendBase sFriend;
    private static IMShareBase sShare;

    /** The plug-ins cast it to Activity, so the host passes its activity. */
    public static boolean initialize(Context context) {
        sContext = context;
        return context != null;
    }

    /**
     * Loads and initializes the channel's plug-ins; true when its login plug-in is there. Friend
     * and share plug-ins are optional.
     */
    public static boolean setChannel(String channel) {
        if (sContext == null || channel == null || channel.length() == 0) {
            IMLogger.e("IMLogin setChannel needs initialize and a channel name");
            return false;
        }
        String pkg = "com.tencent.imsdk." + channel.toLowerCase();
        sLogin = load(pkg + ".login." + channel + "Login", IMLoginBase.class);
        sFriend = load(pkg + ".friend." + channel + "Friend", IMFriendBase.class);
        sShare = load(pkg + ".share." + channel + "Share", IMShareBase.class);
        if (sLogin != null) {
            sLogin.initialize(sContext);
        }
        if (sFriend != null) {
            sFriend.initialize(sContext);
        }
        if (sShare != null) {
            sShare.initialize(sContext);
        }
        return sLogin != null;
    }

    private static <T> T load(String className, Class<T> base) {
        try {
            return base.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            IMLogger.w("IMLogin cannot load " + className + " : " + e);
            return null;
        }
    }

    /**
     * Runs the channel's login template; needCheckWithLogin sends the host request to the strict
     * login URL. Answers NOPACKAGE when no channel is loaded.
     */
    public static void login(List<String> permissions, boolean needGuid, boolean needCheckWithLogin,
                             IMCallback<IMLoginResult> callback) {
        if (sLogin == null) {
            callback.onError(new IMException(IMErrorDef.NOPACKAGE, "no login channel, call setChannel first",
                    17, IMErrorMsg.getMessageByCode(17)));
            return;
        }
        sLogin.login(permissions, needGuid, needCheckWithLogin, callback);
    }

    public static void logout() {
        if (sLogin != null) {
            sLogin.logout();
        }
    }

    /** The current login of the loaded channel, or null. */
    public static IMLoginResult getLoginResult() {
        return sLogin != null ? sLogin.getLoginResult() : null;
    }

    public static IMFriendBase getFriend() {
        return sFriend;
    }

    public static IMShareBase getShare() {
        return sShare;
    }
}
