/*
 * Uploads a local file to Qiniu cloud storage for the net disk and reports the outcome through a
 * CommonCallback on the main thread. A lazily created singleton holds one UploadManager,
 * configured with an optional fixed upload host and a file recorder so interrupted uploads can be
 * resumed. uploadNetDiskFile checks its inputs, then hands off to uploadNetDiskFileAsync, which
 * calls put with the shared upload token. If the token is rejected on the first attempt, a new net
 * disk token is requested and the upload is tried exactly once more before failure is reported.
 */
package com.velvotro.landing.qiniu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.FileRecorder;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.CommonCallback;
import com.velvotro.landing.model.FileUploadManager;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.StringUtil;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.QiNiuParam;
import com.selmelia.jyt.tool.model.JytFileUploadManager;

import java.io.File;

import org.json.JSONObject;

public class QiniuManager {

    private static final String TAG = "QiniuManager";
    /**
     * Bound to the main looper, so every success or failure callback runs on the UI thread,
     * including failures found before any upload starts.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static volatile QiniuManager sQiniuManager = null;

    /**
     * Double-checked locking on the class keeps concurrent first calls from building two upload
     * managers; the volatile field makes the fully built instance visible to other threads.
     */
    public static QiniuManager instance() {
        if (sQiniuManager == null) {
            synchronized (QiniuManager.class) {
                if (sQiniuManager == null) {
                    sQiniuManager = new QiniuManager();
                } else if (sQiniuManager.mUploadManager == null) {
                    sQiniuManager = new QiniuManager();
                }
            }
        }

        return sQiniuManager;
    }

    private UploadManager mUploadManager;

    /**
     * Reads the upload host from JytEnvConfigs only here, so a host changed later is not picked up
     * by the existing singleton.
     */
    private QiniuManager()  {
        String recordDirPath = FileUtils.getQiniuUploadFileDir(AppApplication.getContext());
        FileRecorder fileRecorder = null;
        try {
            fileRecorder = new FileRecorder(recordDirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Builds the record key that resume state is stored under: for key "a" and file "/x/y" the
        // File form gives "a_._y/x/" (path reversed), while the String form gives "a_._/x/y", or
        // "a_._" when the path is null.
        KeyGenerator keyGen = new KeyGenerator(){
            public String gen(String key, File file){
                return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
            }

            public String gen(String key, String filePath){
                return key + "_._" + (filePath == null ? "" : filePath);
            }
        };

        Configuration.Builder builder = new Configuration.Builder();
        String upDomain = JytEnvConfigs.getInstance().getUpDomain();
        // An empty host leaves the builder's default zone in place; a non-empty one pins uploads
        // to that single host.
        if (!Validators.isEmpty(upDomain)) {
            builder.zone(new FixedZone(new String[]{upDomain}));
        }
        builder.recorder(fileRecorder, keyGen);

        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        Configuration config = builder.build();
        mUploadManager = new UploadManager(config);
    }


    /**
     * 异步上传网盘文件
     *
     * @param context
     * @param userId
     * @param unitId
     * @param localFilePath
     * @param uploadFilePath
     */
    public void uploadNetDiskFile(final Context context, final String userId, final String unitId, final String spaceId, final String localFilePath,
                                  final  String uploadFilePath, final CommonCallback callback, final QiNiuParam qiNiuParam) {
        // Checks run in the order context, upload path, local path; the first failure posts its
        // message and returns, so only one failure callback is sent. userId, unitId and spaceId
        // are not checked here and are only used if the token has to be fetched again.
        if (context == null) {
            sendFailedCallback(callback, new Results(false, "上下文为空"));
            return;
        }

        LogUtils.debug(TAG, "异步上传网盘文件--本地文件地址：" + localFilePath + "，上传路径：" + uploadFilePath);
        Results results;
        if (Validators.isEmpty(uploadFilePath)) {
            results = new Results(false, "上传路径为空");
            sendFailedCallback(callback, results);
            return;
        }

        if (Validators.isEmpty(localFilePath)) {
            results = new Results(false, "本地地址为空");
            sendFailedCallback(callback, results);
            return;
        }

        uploadNetDiskFileAsync(context, userId, unitId, spaceId, localFilePath, uploadFilePath, false, callback, qiNiuParam);
    }

    /**
     * 异步上传网盘文件
     * @param context
     * @param userId
     * @param unitId
     * @param localFilePath
     * @param uploadFilePath
     * @param uploadAgain
     */
    private void uploadNetDiskFileAsync(final Context context, final String userId, final String unitId, final String spaceId,
                                        final String localFilePath, final String uploadFilePath, final boolean uploadAgain, final CommonCallback callback, final QiNiuParam qiNiuParam) {
        Results results;
        try {
            // Progress reporting and cancellation are optional and come from qiNiuParam; with no
            // qiNiuParam both are null.
            UpProgressHandler progress = qiNiuParam != null ? qiNiuParam.getProgressHandler() : null;
            UpCancellationSignal cancel = qiNiuParam != null ? qiNiuParam.getCancellationSignal() : null;
            UploadOptions uploadOptions = new UploadOptions(null, null, false, progress, cancel);
            // The token is read from the static JytFileUploadManager.upToken at each call, so the
            // retry picks up whatever value that field holds when it runs.
            mUploadManager.put(localFilePath, StringUtil.getQiniuFilePath(uploadFilePath), JytFileUploadManager.upToken, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            LogUtils.debug(TAG, key + ",\r\n " + info + ",\r\n " + res);

                            if (info.isOK()) {
                                LogUtils.debug(TAG, "上传成功");
                                Results results = new Results(true, "", key);
                                sendSuccessCallback(callback, results);
                            } else {
                                // -5 and 401 mean the upload token was rejected
                                boolean tokenRejected = (info.statusCode == -5 || info.statusCode == 401);
                                if (!tokenRejected) {
                                    LogUtils.debug(TAG, "上传失败");
                                    Results results = new Results(false, "上传失败", key);
                                    sendFailedCallback(callback, results);
                                } else if (uploadAgain) {
                                    LogUtils.debug(TAG, "再次上传文件，token无效，上传失败");
                                    Results results = new Results(false, "再次上传文件，token无效，上传失败", key);
                                    sendFailedCallback(callback, results);
                                } else {
                                    LogUtils.debug(TAG, "第一次上传文件，token无效，重新获取token，并重新上传文件");
                                    CommonCallback tokenCallback = new CommonCallback() {

                                        @Override
                                        public void onFailed(Results results) {
                                            LogUtils.debug(TAG, "再次获取token失败, 上传失败");
                                            Results failResults = new Results(false, "再次获取token失败, 上传失败", key);
                                            sendFailedCallback(callback, failResults);
                                        }

                                        @Override
                                        public void onSuccess(Results results) {
                                            LogUtils.debug(TAG, "再次获取token成功，重新上传文件");
                                            // Retries with the key returned by the failed attempt
                                            // as the upload path and uploadAgain set to true.
                                            uploadNetDiskFileAsync(context, userId, unitId, spaceId, localFilePath, key, true, callback, qiNiuParam);
                                        }
                                    };

                                    FileUploadManager.getNetDiskToken(context, userId, unitId, spaceId, tokenCallback);
                                }
                            }
                        }
                    }
                    , uploadOptions
            );

        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.saveLog(TAG + "---" + uploadFilePath + "---", e.toString(), "yunResp.log");
            results = new Results(false, "上传文件异常");
            sendFailedCallback(callback, results);
        }
    }


    /**
     * A null callback is silently ignored; otherwise onSuccess is posted to the main thread rather
     * than called directly, so it runs after the caller returns.
     */
    private void sendSuccessCallback(final CommonCallback callback, final Results results) {
        if(callback == null) {
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(results);
            }
        });
    }

    /**
     * Same posting rule as sendSuccessCallback, but calls onFailed.
     */
    private void sendFailedCallback(final CommonCallback callback, final Results results) {
        if(callback == null) {
            return;
        }

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(results);
            }
        });
    }

}
