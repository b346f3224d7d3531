// Stand-in for the SDK host's HTTP client: loopj's AsyncHttpClient that adds the host's headers to
// every request; requests whose handler is the host's ResponseHandlerInterface go through the
// overridable sendRequest below (SyncHttpClient runs them on the calling thread).
package com.tencent.imsdk.tool.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpRequest;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
    private static final String IMSDK_VERSION = "1.12.7";

    public AsyncHttpClient() {
        super(false, 80, 443);
    }

    public AsyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        super(fixNoHttpResponseException, httpPort, httpsPort);
    }

    public AsyncHttpClient(SchemeRegistry schemeRegistry) {
        super(schemeRegistry);
    }

    protected HttpUriRequest addIMSDKHeaders(HttpUriRequest request) {
        request.setHeader("X-IMSDK-Version", IMSDK_VERSION);
        request.setHeader("X-IMSDK-Platform", "android");
        return request;
    }

    @Override
    protected com.loopj.android.http.RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
            HttpUriRequest uriRequest, String contentType,
            com.loopj.android.http.ResponseHandlerInterface responseHandler, Context context) {
        if (responseHandler instanceof ResponseHandlerInterface) {
            return sendRequest(client, httpContext, uriRequest, contentType,
                    (ResponseHandlerInterface) responseHandler, context);
        }
        return super.sendRequest(client, httpContext, addIMSDKHeaders(uriRequest), contentType,
                responseHandler, context);
    }

    /** Sends on the client's thread pool; answers come through the handler. */
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
            HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
            Context context) {
        uriRequest = addIMSDKHeaders(uriRequest);
        // Unlike loopj's own sendRequest, this always overwrites Content-Type with contentType,
        // even when the request's entity already set one.
        if (contentType != null) {
            uriRequest.setHeader("Content-Type", contentType);
        }
        responseHandler.setRequestHeaders(uriRequest.getAllHeaders());
        responseHandler.setRequestURI(uriRequest.getURI());
        AsyncHttpRequest request = newAsyncHttpRequest(client, httpContext, uriRequest, contentType,
                responseHandler, context);
        // Unlike loopj, this does not file the request under context, so cancelRequests(context,
        // ...) does not reach it; the returned handle can still cancel it.
        getThreadPool().submit(request);
        return new RequestHandle(request);
    }
}
