// Stand-in for the Qiniu Android SDK's com.qiniu.android.http.ResponseInfo (result of one upload).
package com.qiniu.android.http;

public class ResponseInfo {
    /** HTTP status of the answer, or a negative code when no answer came. */
    public final int statusCode;
    private final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200;
    }

    @Override
    public String toString() {
        return "{ResponseInfo statusCode:" + statusCode + ", error:" + error + "}";
    }
}
