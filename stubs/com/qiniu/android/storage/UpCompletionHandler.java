// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UpCompletionHandler (upload result callback).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /**
     * @param key      the key given to put
     * @param info     status of the upload
     * @param response the JSON answer of the server, or null when there is none
     */
    void complete(String key, ResponseInfo info, JSONObject response);
}
