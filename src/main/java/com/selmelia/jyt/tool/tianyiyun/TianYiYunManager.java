/*
 * Uploads a local file to the Tianyi cloud bucket with a single OkHttp PUT, taking bucket,
 * endpoint and token from JytFileUploadManager's static fields, which must be set before
 * uploadFile runs. Input checks fail fast, and the request runs on OkHttp's own thread. Every
 * outcome, early failures included, reaches the CommonCallback through sendCallback, which posts
 * to the main looper. One lazily created instance shares one OkHttpClient across uploads.
 */
package com.selmelia.jyt.tool.tianyiyun;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.model.JytFileUploadManager;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.StringUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 天翼云直传：文件以 PUT {endPoint}/{bucket}/{key} 上传，请求头 X-Upload-Token 带上传token。
 * 结果在主线程回调，成功时对象为uploadKey
 */
public class TianYiYunManager {

    private static final String TAG = TianYiYunManager.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TianYiYunManager sTianYiYunManager;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * One client for every upload, so OkHttp's connection pool and dispatcher threads are reused.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static TianYiYunManager getInstance() {
        if (sTianYiYunManager == null) {
            synchronized (TianYiYunManager.class) {
                if (sTianYiYunManager == null) {
                    sTianYiYunManager = new TianYiYunManager();
                }
            }
        }
        return sTianYiYunManager;
    }

    public void uploadFile(Context context, String filePath, String uploadKey, CommonCallback callback) {
        // Read once into a local so the empty check and the URL use the same value.
        String bucket = JytFileUploadManager.bucketName;
        LogUtils.info(TAG, "存储空间名称：" + bucket + "，上传路径：" + uploadKey + "，本地文件地址：" + filePath);
        if (Validators.isEmpty(bucket)) {
            sendCallback(callback, new Results(false, "存储空间为空"));
            return;
        }
        if (Validators.isEmpty(uploadKey)) {
            sendCallback(callback, new Results(false, "文件上传服务器路径为空"));
            return;
        }
        // A missing path or a path that no longer exists fails before any request is built.
        if (Validators.isEmpty(filePath) || !new File(filePath).exists()) {
            sendCallback(callback, new Results(false, "本地文件不存在"));
            return;
        }

        // The bucket is encoded as a whole. In the key path, slashes stay as separators while
        // other reserved characters are percent-encoded, so a path "img/a b.png" becomes
        // "img/a%20b.png".
        String url = JytFileUploadManager.endPoint + "/" + Uri.encode(bucket) + "/"
                + Uri.encode(StringUtil.getQiniuFilePath(uploadKey), "/");
        Request request = new Request.Builder()
                .url(url)
                .header("X-Upload-Token", String.valueOf(JytFileUploadManager.upToken))
                .put(RequestBody.create(new File(filePath), MediaType.parse("application/octet-stream")))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.error(TAG, e);
                sendCallback(callback, new Results(false, "上传失败"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.debug(TAG, "天翼云上传结果：" + response.code());
                boolean success = response.isSuccessful();
                // The body is not read, so the response is closed at once to release the
                // connection before the callback runs.
                response.close();
                // A success carries the uploadKey as its object, not the resulting URL.
                sendCallback(callback, success ? new Results(true, "", uploadKey) : new Results(false, "上传失败"));
            }
        });
    }

    /**
     * A null callback turns the upload into fire-and-forget. Posting even the synchronous early
     * failures means the callback always runs on the main thread and only after uploadFile has
     * returned.
     */
    private static void sendCallback(CommonCallback callback, Results results) {
        if (callback == null) {
            return;
        }
        sHandler.post(() -> {
            if (results.isSuccess()) {
                callback.onSuccess(results);
            } else {
                callback.onFailed(results);
            }
        });
    }
}
