// Stand-in for the SDK host's result callback: every host call answers through exactly one of these.
package com.tencent.imsdk;

public interface IMCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(IMException exception);
}
