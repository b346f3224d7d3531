// Stand-in for the SDK host's inner statistics: each reported event is recorded as one log line
// (stat id, key, name, result, open id, properties); convertProperties turns the values the
// plug-ins report into Properties.
package com.tencent.imsdk.stat.innerapi;

import android.content.Context;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.Map;
import java.util.Properties;

public class IMInnerStat {
    private final String mVersion;

    public IMInnerStat(Context context, String version) {
        mVersion = version;
    }

    public void reportEvent(String statId, boolean isStart, String key, String name, String result,
                            String openId, Properties properties) {
        reportEvent(statId, isStart, key, name, result, openId, properties, false);
    }

    public void reportEvent(String statId, boolean isStart, String key, String name, String result,
                            String openId, Properties properties, boolean newGuid) {
        IMLogger.d("stat [" + statId + " v" + mVersion + (isStart ? " start" : "") + (newGuid ? " new" : "")
                + "] " + key + " / " + name + " / " + result + " openId=" + openId
                + " " + (properties != null ? properties : "{}"));
    }

    public static Properties convertProperties(String message) {
        Properties p = new Properties();
        p.setProperty("message", String.valueOf(message));
        return p;
    }

    public static Properties convertProperties(String url, Map<String, String> params) {
        Properties p = convertProperties(url);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                p.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        return p;
    }

    /** Codes and messages only; tokens a result may carry are left out. */
    public static Properties convertProperties(IMResult result) {
        Properties p = new Properties();
        if (result != null) {
            p.setProperty("retCode", String.valueOf(result.retCode));
            p.setProperty("retMsg", String.valueOf(result.retMsg));
            p.setProperty("imsdkRetCode", String.valueOf(result.imsdkRetCode));
            p.setProperty("imsdkRetMsg", String.valueOf(result.imsdkRetMsg));
            p.setProperty("thirdRetCode", String.valueOf(result.thirdRetCode));
            p.setProperty("thirdRetMsg", String.valueOf(result.thirdRetMsg));
        }
        return p;
    }

    public static Properties convertProperties(Throwable t) {
        Properties p = new Properties();
        if (t != null) {
            p.setProperty("exception", t.getClass().getName());
            p.setProperty("message", String.valueOf(t.getMessage()));
        }
        return p;
    }

    public static Properties convertProperties(Context context) {
        Properties p = new Properties();
        if (context != null) {
            p.setProperty("context", context.getClass().getName());
            p.setProperty("package", String.valueOf(context.getPackageName()));
        }
        return p;
    }
}
