// Stand-in for the SDK host's handle on a sent request (cancel, state), over loopj's.
package com.tencent.imsdk.tool.net;

import com.loopj.android.http.AsyncHttpRequest;

public class RequestHandle extends com.loopj.android.http.RequestHandle {
    public RequestHandle(AsyncHttpRequest request) {
        super(request);
    }
}
