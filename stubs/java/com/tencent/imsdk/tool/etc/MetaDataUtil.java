// Stand-in for the SDK host's meta-data reader: values of <meta-data> under <application> in the
// manifest, as text; null when the key or the context is missing.
package com.tencent.imsdk.tool.etc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtil {
    public static String readMetaDataFromApplication(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            IMLogger.w("read meta-data " + key + " failed : " + e.getMessage());
            return null;
        }
    }
}
