// Stand-in for the SDK host's share channel base: the calls the host hands to a share plug-in.
package com.tencent.imsdk.sns.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMResult;

import org.json.JSONObject;

public abstract class IMShareBase {
    protected Context currentContext;

    public boolean initialize(Context context) {
        currentContext = context;
        return context != null;
    }

    public abstract void shareText(String text, String param1, JSONObject extra, IMCallback<IMResult> callback);

    public abstract void shareTextDialog(String text, String param1, JSONObject extra, IMCallback<IMResult> callback);

    public abstract void shareLink(String contentURL, String title, String imageURL, String desc,
                                   JSONObject extra, IMCallback<IMResult> callback);

    public abstract void shareLinkDialog(String contentURL, String title, String desc, String imageURL,
                                         JSONObject extra, IMCallback<IMResult> callback);

    public abstract void shareImage(Bitmap imageBitmap, String title, String content, JSONObject extra,
                                    IMCallback<IMResult> callback);

    public abstract void shareImage(Uri imagePath, String title, String content, JSONObject extra,
                                    IMCallback<IMResult> callback);

    public abstract void shareImageDialog(Bitmap imageBitmap, String title, String content, JSONObject extra,
                                          IMCallback<IMResult> callback);

    public abstract void shareImageDialog(Uri imagePath, String title, String content, JSONObject extra,
                                          IMCallback<IMResult> callback);

    public abstract void shareImageDialog(String imagePath, String title, String content, JSONObject extra,
                                          IMCallback<IMResult> callback);

    public abstract void shareImageDialog(IMShareContent content, IMCallback<IMResult> callback);
}
