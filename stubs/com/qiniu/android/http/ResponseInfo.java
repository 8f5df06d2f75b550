// Stand-in for the QiNiu SDK's com.qiniu.android.http.ResponseInfo: how an upload ended.
package com.qiniu.android.http;

public final class ResponseInfo {
    /** Status code when no answer came (network or file error). */
    public static final int NETWORK_ERROR = -1;

    public final int statusCode;
    public final String error;
    public final String host;

    public ResponseInfo(int statusCode, String error, String host) {
        this.statusCode = statusCode;
        this.error = error;
        this.host = host;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", host:" + host + ", error:" + error + "}";
    }
}
