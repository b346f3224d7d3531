// Stand-in for the SDK host's HTTP response handler type: a loopj handler that the host's
// AsyncHttpClient sends through its own sendRequest.
package com.tencent.imsdk.tool.net;

public interface ResponseHandlerInterface extends com.loopj.android.http.ResponseHandlerInterface {
}
