// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UploadManager (form upload over okhttp).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UploadManager {
    /** Status reported when the request could not be made or got no answer. */
    private static final int NETWORK_ERROR = -1;
    /** Status reported when no upload host is configured. */
    private static final int INVALID_ARGUMENT = -4;

    private final Configuration config;
    private final OkHttpClient client = new OkHttpClient();

    public UploadManager(Configuration config) {
        this.config = config;
    }

    /**
     * Uploads the file as a multipart form (token, key, file) with POST to http://&lt;upHost&gt;/, and
     * reports the answer to the handler on the okhttp thread. The options are not used.
     */
    public void put(String filePath, final String key, String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        String upHost = config != null ? config.upHost : null;
        if (upHost == null || upHost.isEmpty()) {
            handler.complete(key, new ResponseInfo(INVALID_ARGUMENT, "no upload host"), null);
            return;
        }

        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : token)
                .addFormDataPart("key", key == null ? "" : key)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")))
                .build();
        // Sends one plain-http request with no retry or backup host, unlike the Qiniu SDK, which
        // retries failed uploads.
        Request request = new Request.Builder().url("http://" + upHost + "/").post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.complete(key, new ResponseInfo(NETWORK_ERROR, e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int status = response.code();
                String text = null;
                String error = null;
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody != null ? responseBody.string() : null;
                } catch (IOException e) {
                    error = e.toString();
                }
                JSONObject json = null;
                if (text != null && !text.isEmpty()) {
                    try {
                        json = new JSONObject(text);
                    } catch (Exception ignored) {
                    }
                }
                if (error == null && status != 200) {
                    error = text;
                }
                handler.complete(key, new ResponseInfo(status, error), json);
            }
        });
    }
}
