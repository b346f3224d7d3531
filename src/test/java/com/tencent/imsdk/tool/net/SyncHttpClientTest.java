/*
 * Sends real requests from SyncHttpClient to the stub server. It checks that the answer arrives on
 * the calling thread before get returns, and that the request carries the SDK's own X-IMSDK
 * headers.
 */
package com.tencent.imsdk.tool.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncHttpClientTest {
    /** A handler of the host's type, which the host's client sends through its own sendRequest. */
    static class Answer extends TextHttpResponseHandler implements ResponseHandlerInterface {
        /**
         * Holds the status code of the last answer. Failures store it negated, so a 404 reads as
         * -404.
         */
        int status;
        String body;
        /**
         * The thread the callback ran on, compared with the test thread.
         */
        Thread thread;

        @Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
            status = statusCode;
            body = responseString;
            thread = Thread.currentThread();
        }
        @Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
            // Failures reuse onSuccess with a negated status, so one field tells success and
            // failure apart.
            onSuccess(-statusCode, headers, responseString);
        }
    }

    @Test
    public void blockingRequestWithHostHeaders() {
        StubServer server = StubServer.start();
        // Clears the requests recorded earlier, so the count below sees only this test's request.
        server.reset();
        SyncHttpClient client = new SyncHttpClient();
        // An interceptor on the underlying client fills this with the headers actually sent.
        Map<String, String> sent = new HashMap<>();
        ((DefaultHttpClient) client.getHttpClient()).addRequestInterceptor((request, context) -> {
            for (Header h : request.getAllHeaders()) sent.put(h.getName(), h.getValue());
        });

        Answer ok = new Answer();
        // A session of none is answered with 200 and an error text in the body, so the success
        // callback still runs.
        client.get("https://" + StubServer.IMSDK_HOST + "/login/guid?userID=1&sessionID=none", ok);
        // the answer is in before get returns, on this thread
        assertEquals(200, ok.status);
        assertTrue(ok.body, ok.body.contains("Invalid channel session"));
        assertEquals(Thread.currentThread(), ok.thread);
        assertEquals(1, server.requests(StubServer.IMSDK_HOST, "/login/guid").size());
        assertEquals("android", sent.get("X-IMSDK-Platform"));
        assertTrue(sent.containsKey("X-IMSDK-Version"));

        Answer missing = new Answer();
        // An unknown path is answered with 404 and goes to onFailure.
        client.get("https://" + StubServer.IMSDK_HOST + "/no/route", missing);
        assertEquals(-404, missing.status);
    }
}
