/*
 * Runs HTTP requests on the calling thread instead of handing them off. Each constructor forwards
 * its port settings or scheme registry to the parent client. sendRequest adds the SDK headers and
 * the content type, then runs the built request inline.
 */
package com.tencent.imsdk.tool.net;

import android.content.Context;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class SyncHttpClient extends AsyncHttpClient {

    public SyncHttpClient() {
        super(false, 80, 443);
    }

    public SyncHttpClient(int httpPort) {
        super(false, httpPort, 443);
    }

    public SyncHttpClient(int httpPort, int httpsPort) {
        super(false, httpPort, httpsPort);
    }

    public SyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        super(fixNoHttpResponseException, httpPort, httpsPort);
    }

    public SyncHttpClient(SchemeRegistry schemeRegistry) {
        super(schemeRegistry);
    }

    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
            HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
            Context context) {
        if (uriRequest != null) {
            uriRequest = addIMSDKHeaders(uriRequest);
        }

        if (contentType != null) {
            uriRequest.addHeader("Content-Type", contentType);
        }

        // Synchronous mode is set on the handler before the request runs, so it is already in
        // place when the response reaches it.
        responseHandler.setUseSynchronousMode(true);

        // run() is called directly rather than scheduled, so this method blocks until the
        // request's run method returns.
        newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler,
                context).run();

        // The handle wraps null rather than the request, since the work has already finished by
        // this point.
        return new RequestHandle(null);
    }
}
