// Stand-in for the payment host's common helpers: a string resource looked up by name.
package com.tencent.midas.oversea.comm;

import android.content.Context;

public class APCommMethod {
    /** The text of the string resource called name in the app's resources. */
    public static String getStringId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
