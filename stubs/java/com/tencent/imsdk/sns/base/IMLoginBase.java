// Stand-in for the SDK host's login channel base: the login template (login2Channel, then on the
// channel's success login2IMSDK against the host's login server), the saved login, the handler the
// plug-in answers on, and stat reporting.
package com.tencent.imsdk.sns.base;

import android.content.Context;
import android.os.Handler;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMHandlerThread;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public abstract class IMLoginBase {
    protected static final String GUID_LOGIN_URL = "https://imsdk.gamesdk.example/login/guid";
    protected static final String GUID_STRICT_LOGIN_URL = "https://imsdk.gamesdk.example/login/guid_strict";

    public enum LoginAction {
        LOGIN
    }

    /** Set by a strict login; the plug-in sends its next request to GUID_STRICT_LOGIN_URL. */
    protected boolean isNeedCheckWithLogin = false;
    protected Context currentContext;
    /** The host's worker thread; plug-ins handle server answers on it. */
    protected Handler mHandler;
    protected IMLoginResult loginResult;
    protected IMInnerStat mInnerStat;

    public abstract String getChannel();

    public abstract int getChannelId();

    protected abstract IMLoginResult getChannelLoginResult(String token, List<String> permissions, long tokenExpireIn);

    protected abstract HashMap<String, String> getExtraRequestParams(LoginAction action);

    protected abstract String getStatVersion();

    /** Signs in to the channel; answers on innerCallback (an IMCallback of IMLoginResult). */
    @SuppressWarnings("rawtypes")
    protected abstract void login2Channel(LoginAction action, List<String> permissions, IMCallback innerCallback);

    /** Exchanges the channel login for the host's login; answers on callback. */
    protected abstract void login2IMSDK(IMCallback<IMLoginResult> callback, List<String> permissions, boolean needGuid);

    /** Restores the login saved under this plug-in's class name. */
    public boolean initialize(Context context) {
        currentContext = context;
        IMConfig.initialize(context);
        mHandler = IMHandlerThread.getHandler();
        if (loginResult == null) {
            loginResult = IMLoginSqlLiteHelper.GetLoginData(context, getClass().getName());
        }
        return context != null;
    }

    /**
     * The template: channel login first; only its success goes on to the host login. Cancel and
     * errors of the channel reach the caller as they are.
     */
    public void login(List<String> permissions, final boolean needGuid, boolean needCheckWithLogin,
                      final IMCallback<IMLoginResult> callback) {
        final List<String> perms = permissions != null ? permissions : new ArrayList<String>();
        isNeedCheckWithLogin = needCheckWithLogin;
        reportEvent("login", "login start", "function start", new Properties());
        login2Channel(LoginAction.LOGIN, perms, new IMCallback<IMLoginResult>() {
            @Override
            public void onSuccess(IMLoginResult channelResult) {
                IMLogger.d(getChannel() + " channel login success, login to IMSDK");
                login2IMSDK(callback, perms, needGuid);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(IMException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public IMLoginResult getLoginResult() {
        return loginResult;
    }

    /** Drops the current and the saved login. */
    public void logout() {
        loginResult = null;
        IMLoginSqlLiteHelper.DeleteLoginData(currentContext, getClass().getName());
    }

    private String getStatID() {
        return "login_" + getChannel().toLowerCase();
    }

    private String getStatOpenId() {
        return loginResult != null ? loginResult.openId : null;
    }

    protected void reportEvent(String key, String name, String result, Properties prop) {
        if (mInnerStat != null) {
            mInnerStat.reportEvent(getStatID(), false, key, name, result, getStatOpenId(), prop);
        }
    }

    protected void reportEvent(String key, String name, String result, Properties prop, boolean newGuid) {
        if (mInnerStat != null) {
            mInnerStat.reportEvent(getStatID(), false, key, name, result, getStatOpenId(), prop, newGuid);
        }
    }
}
