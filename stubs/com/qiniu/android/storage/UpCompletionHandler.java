// Stand-in for the QiNiu SDK's UpCompletionHandler (Java, so overriders may declare the
// arguments nullable or not).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** @param key the upload's key, @param info how it ended, @param response the server's JSON answer */
    void complete(String key, ResponseInfo info, JSONObject response);
}
