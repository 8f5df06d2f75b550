// Stands in for the NetEase NIM SDK (com.netease.nimlib): own code written from the app's calls, no real IM server.
package com.netease.nimlib.sdk;

/** Result of an asynchronous NIM call, delivered on the Android main thread. */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    /**
     * Never called here, since NimFuture only calls onSuccess or onFailed; the NIM SDK reports
     * thrown errors through it.
     */
    void onException(Throwable exception);
}
