// Stand-in for the SDK host's request helper: a GET with query parameters over the host's
// AsyncHttpClient; the body comes back as text through IMCallback (on the calling thread's looper),
// a failure as a network IMException with the HTTP status as third-party code.
package com.tencent.imsdk.sns.base;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.net.AsyncHttpClient;

import java.util.Map;

import org.apache.http.Header;

public class IMHttpClient {
    private static volatile String sLastValidString;

    private final AsyncHttpClient mClient = new AsyncHttpClient();

    /** The body of the last answer that came back with a success status. */
    public static String getLastValidString() {
        return sLastValidString;
    }

    /** Null values are left out of the query. */
    public void get(String url, Map<String, String> params, final IMCallback<String> callback) {
        IMLogger.d("IMHttpClient get " + url);
        mClient.get(url, new RequestParams(params), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                sLastValidString = responseString;
                callback.onSuccess(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                IMLogger.w("IMHttpClient get failed, status " + statusCode + " : "
                        + (throwable != null ? throwable.getMessage() : ""));
                callback.onError(new IMException(IMErrorDef.NETWORK,
                        throwable != null ? throwable.getMessage() : "http status " + statusCode,
                        IMErrorDef.NETWORK, IMErrorMsg.getMessageByCode(IMErrorDef.NETWORK),
                        statusCode, responseString));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
}
