/*
 * Uploads a local file to an OBS bucket. Files up to 10 MiB go up in one public-read put, and
 * larger files go up as a multipart upload of 5 MiB parts. One shared instance holds an ObsClient,
 * which createObsClient rebuilds whenever JytFileUploadManager.upToken changes; the bucket name
 * and endpoint are also read from JytFileUploadManager. Each network call is wrapped in a Runnable
 * handed to ThreadUtils.schedule, and every outcome reaches the caller's CommonCallback through a
 * Handler on the main looper. The multipart path chains initiate, then all parts scheduled
 * together under one upload id, then complete after the last part succeeds, or abort after the
 * first part fails.
 */
package com.selmelia.jyt.tool.huaweiyun;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.model.AbortMultipartUploadRequest;
import com.obs.services.model.AccessControlList;
import com.obs.services.model.CompleteMultipartUploadRequest;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.InitiateMultipartUploadRequest;
import com.obs.services.model.InitiateMultipartUploadResult;
import com.obs.services.model.PartEtag;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.UploadPartRequest;
import com.obs.services.model.UploadPartResult;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.model.JytFileUploadManager;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述 华为云管理器
 * <p>
 */
public class HuaweiYunManager {
    private static final String TAG = HuaweiYunManager.class.getSimpleName();

    /**
     * Client built from the most recent token; it is closed and replaced when the token changes,
     * and it is shared by every scheduled request.
     */
    private ObsClient obsClient;
    /**
     * Token that the current obsClient was built from, compared against
     * JytFileUploadManager.upToken to decide whether a rebuild is needed.
     */
    private String token;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile HuaweiYunManager sHuaweiYunManager;
    /**
     * Bound to the main looper, so every callback posted through it runs on the Android main
     * thread in the order it was posted.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    //文件大于10M，用分块上传
    private static final long THRESHOLD = 10 * 1024 * 1024;
    //每一个BLOCK是5M
    private static final long BLOCK_SIZE = 5 * 1024 * 1024;

    /**
     * @return HuaweiYunManager实例
     * @description 获取HuaweiYunManager实例
     **/
    public static HuaweiYunManager getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two racing threads from each creating one.
        if (sHuaweiYunManager == null) {
            synchronized (HuaweiYunManager.class) {
                if (sHuaweiYunManager == null) {
                    sHuaweiYunManager = new HuaweiYunManager();
                }
            }
        }
        return sHuaweiYunManager;
    }


    /**
     * @description 初始化华为云Client
     **/
    private void createObsClient() {
        // With no token, nothing is built, and obsClient keeps whatever value it already had.
        if (Validators.isEmpty(JytFileUploadManager.upToken)) {
            return;
        }
        // An unchanged token reuses the existing client, so repeated uploads do not open a new
        // connection pool each time.
        if (JytFileUploadManager.upToken.equals(token)) {
            LogUtils.debug(TAG, "华为云token在有效期内，不需要重新初始化client");
            return;
        }
        // The token is recorded before decoding, so the comparison above treats this token as
        // handled even if the steps below return early.
        token = JytFileUploadManager.upToken;
        //将字符串转成byte数组
        byte[] decodeBase64 = null;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input; the catch leaves
            // decodeBase64 null, which the check below turns into an early return.
            decodeBase64 = Base64.decode(token, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decodeBase64 == null) {
            LogUtils.debug(TAG, "token解密失败");
            return;
        }
        String decodeBase64Str = new String(decodeBase64);

        String accessKey = "";
        String secretKey = "";
        String securityToken = "";

        //分割
        String[] decodeBase64StrArr = decodeBase64Str.split(":");
        accessKey = decodeBase64StrArr[0];
        if (decodeBase64StrArr.length > 1) {
            secretKey = decodeBase64StrArr[1];
        }
        if (decodeBase64StrArr.length > 2) {
            securityToken = decodeBase64StrArr[2];
        }

        LogUtils.debug(TAG, "accessKey：" + accessKey);

        // 创建ObsConfiguration配置类
        ObsConfiguration config = new ObsConfiguration();
        // 设置终端节点
        config.setEndPoint(JytFileUploadManager.endPoint);
        // 关闭旧token的client
        if (obsClient != null) {
            try {
                // The previous client is closed before it is replaced, so its resources are
                // released; a close failure is only printed and the rebuild still goes ahead.
                obsClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 初始化obsClient
        obsClient = new ObsClient(accessKey, secretKey, securityToken, config);
    }


    //=================================
    //上传文件
    //=================================

    /**
     * @param context  上下文
     * @param filePath 文件路径
     * @param key      服务器地址/test.jpg
     * @param callback 回调
     * @description 上传文件
     */
    public void uploadFile(Context context, String filePath, String key, CommonCallback callback) {
        String bucket = JytFileUploadManager.bucketName;
        LogUtils.info(TAG, "存储空间名称：" + bucket + "，上传路径：" + key + "，本地文件地址：" + filePath);
        if (Validators.isEmpty(bucket)) {
            LogUtils.error(TAG, "存储空间为空");
            sendFailedCallback(callback, new Results(false, "存储空间为空"));
            return;
        }
        if (Validators.isEmpty(key)) {
            LogUtils.error(TAG, "上传路径为空");
            sendFailedCallback(callback, new Results(false, "文件上传服务器路径为空"));
            return;
        }
        if (Validators.isEmpty(filePath)) {
            LogUtils.error(TAG, "本地文件地址为空");
            sendFailedCallback(callback, new Results(false, "本地文件地址为空"));
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtils.error(TAG, "本地文件不存在");
            sendFailedCallback(callback, new Results(false, "本地文件不存在"));
            return;
        }

        // Strictly greater than THRESHOLD takes the multipart path. A file of exactly 10485760
        // bytes goes through the single put, and a file of 10485761 bytes is split into three
        // parts.
        if (file.length() > THRESHOLD) {
            uploadFileByBlock(context, bucket, filePath, key, callback);
        } else {
            uploadFileByNormal(context, bucket, filePath, key, callback);
        }
    }

    /**
     * @param context      上下文
     * @param bucket       存储空间名称
     * @param filePath     文件路径
     * @param key          服务器地址/test.jpg
     * @param callback     回调
     * @description 文件分块上传
     */
    private void uploadFileByBlock(Context context, String bucket, String filePath, String key, CommonCallback callback) {
        LogUtils.info(TAG, "uploadFileByBlock---存储空间名称：" + bucket + "，上传路径：" + key + "，本地文件地址：" + filePath);
        if (Validators.isEmpty(bucket)) {
            LogUtils.error(TAG, "存储空间为空");
            sendFailedCallback(callback, new Results(false, "存储空间为空"));
            return;
        }
        if (Validators.isEmpty(key)) {
            LogUtils.error(TAG, "上传路径为空");
            sendFailedCallback(callback, new Results(false, "文件上传服务器路径为空"));
            return;
        }
        if (Validators.isEmpty(filePath)) {
            LogUtils.error(TAG, "本地文件地址为空");
            sendFailedCallback(callback, new Results(false, "本地文件地址为空"));
            return;
        }
        File file = new File(filePath);
        //如果本地文件不存在。直接回调失败
        if (!file.exists()) {
            LogUtils.error(TAG, "本地文件不存在");
            sendFailedCallback(callback, new Results(false, "本地文件不存在"));
            return;
        }

        //1.创建分片上传任务
        initiateMultipartUpload(bucket, key, new CommonCallback() {
            @Override
            public void onFailed(Results results) {
                LogUtils.error(TAG, "创建分片任务失败");
                if (!Validators.isEmpty(results.getMessage())) {
                    LogUtils.error(TAG, results.getMessage());
                }
                sendFailedCallback(callback, results);
            }

            @Override
            public void onSuccess(Results results) {
                LogUtils.error(TAG, "创建分片任务成功");
                //2.上传分片

                //文件总大小
                long fileSize = file.length();
                LogUtils.info(TAG, "文件总大小：" + fileSize);
                //文件总共需要上传的分片数量
                int totalChunkCount = (int) (fileSize / BLOCK_SIZE + ((fileSize % BLOCK_SIZE > 0) ? 1 : 0));
                //初始化任务结果是 所有的分片都会共用一个uploadId。
                String uploadId = ((InitiateMultipartUploadResult) results.getObject()).getUploadId();
                //初始化任务结果是 所有的分片都会共用分片上传成功后的 eTags
                List<PartEtag> eTags = new ArrayList<>();

                //已经上传成功的分片数
                int[] successUploadCount = {0};
                //是否已有分片上传失败
                boolean[] partFailed = {false};
                //文件起始位置
                long filePosition = 0;
                //剩下的文件大小
                long leftSize = fileSize;
                //每次上传5M大小，从1开始递增的分段号
                for (int i = 1; i <= totalChunkCount; i++) {
                    LogUtils.info(TAG, "文件起始位置：" + filePosition);
                    LogUtils.info(TAG, "正在上传uploadId为：" + uploadId + "，文件路径为：" + filePath + "的第" + i + "片分片");
                    // Every part is BLOCK_SIZE except possibly the last, which takes whatever is
                    // left, such as 2097152 bytes in the 12 MiB example.
                    long currentPartSize = Math.min(leftSize, BLOCK_SIZE);
                    LogUtils.info(TAG, "分片大小：" + currentPartSize);
                    // Copy of the loop counter; i itself changes each pass and cannot be captured
                    // by the callback.
                    int partNumber = i;
                    // Parts are scheduled without waiting for one another. The first failed part
                    // aborts the upload task and reports to the caller once; the count then never
                    // reaches totalChunkCount, so completeMultipartUpload is never called.
                    uploadOnePart(bucket, key, uploadId, i, file, filePosition, currentPartSize, new CommonCallback() {
                        @Override
                        public void onFailed(Results results) {
                            LogUtils.error(TAG, "uploadId为：" + uploadId + "，文件路径为：" + filePath + "的第" + partNumber + "片分片上传失败");
                            if (!Validators.isEmpty(results.getMessage())) {
                                LogUtils.error(TAG, results.getMessage());
                            }
                            // Later failures of other parts are only logged, so the caller
                            // receives onFailed once for the whole file.
                            if (partFailed[0]) {
                                return;
                            }
                            partFailed[0] = true;
                            abortMultipartUpload(bucket, key, uploadId);
                            sendFailedCallback(callback, results);
                        }

                        @Override
                        public void onSuccess(Results results) {
                            LogUtils.info(TAG, "uploadId为：" + uploadId + "，文件路径为：" + filePath + "的第" + partNumber + "片分片上传成功");
                            //上传成功的分片结果，得到本次上传分片对应的eTag，加入eTags列表中
                            UploadPartResult uploadPartResult = (UploadPartResult) results.getObject();
                            // The part number is taken from the result rather than from
                            // partNumber, so each ETag is paired with the number the request was
                            // sent with.
                            eTags.add(new PartEtag(uploadPartResult.getEtag(), uploadPartResult.getPartNumber()));
                            successUploadCount[0]++;
                            //判断分片数量是否上传完成
                            //如果已经上传完毕，调用3.完成上传分片任务步骤
                            if (successUploadCount[0] >= totalChunkCount) {
                                LogUtils.info(TAG, "所有的分片都已上传成功，调用完成上传分片任务接口");
                                //3.完成上传分片任务
                                completeMultipartUpload(bucket, key, uploadId, eTags, new CommonCallback() {
                                    @Override
                                    public void onFailed(Results results) {
                                        LogUtils.error(TAG, "uploadId为：" + uploadId + "，文件路径为：" + filePath + "的分片上传失败");
                                        if (!Validators.isEmpty(results.getMessage())) {
                                            LogUtils.error(TAG, results.getMessage());
                                        }
                                        sendFailedCallback(callback, results);
                                    }

                                    @Override
                                    public void onSuccess(Results results) {
                                        // The caller gets the original key as the result object,
                                        // not the CompleteMultipartUploadResult, which matches
                                        // what the single put path returns.
                                        Results continueResults = new Results(true, "", key);
                                        sendSuccessCallback(callback, continueResults);
                                    }
                                });
                            }
                        }
                    });
                    //移动文件起始位置
                    filePosition += BLOCK_SIZE;
                    // After part i the position is i * BLOCK_SIZE, which reaches fileSize only
                    // after the final part. This step therefore changes no offset that is actually
                    // sent, since the loop ends right after it.
                    if (filePosition >= fileSize) {
                        filePosition -= BLOCK_SIZE;
                    }
                    //读取完后，还剩下的文件大小
                    leftSize -= currentPartSize;
                    LogUtils.info(TAG, "剩下的文件大小：" + leftSize);
                }
            }
        });
    }


    /**
     * @param context  上下文
     * @param bucket   存储空间名称
     * @param filePath 文件路径
     * @param key      服务器地址/test.jpg
     * @param callback 回调
     * @description 文件普通上传
     */
    private void uploadFileByNormal(Context context, String bucket, String filePath, String key, CommonCallback callback) {
        LogUtils.info(TAG, "uploadFileByNormal---存储空间名称：" + bucket + "，上传路径：" + key + "，本地文件地址：" + filePath);
        if (Validators.isEmpty(bucket)) {
            LogUtils.error(TAG, "存储空间为空");
            sendFailedCallback(callback, new Results(false, "存储空间为空"));
            return;
        }
        if (Validators.isEmpty(key)) {
            LogUtils.error(TAG, "上传路径为空");
            sendFailedCallback(callback, new Results(false, "文件上传服务器路径为空"));
            return;
        }
        if (Validators.isEmpty(filePath)) {
            LogUtils.error(TAG, "本地文件地址为空");
            sendFailedCallback(callback, new Results(false, "本地文件地址为空"));
            return;
        }
        File file = new File(filePath);
        //如果本地文件不存在。直接回调失败
        if (!file.exists()) {
            LogUtils.error(TAG, "本地文件不存在");
            sendFailedCallback(callback, new Results(false, "本地文件不存在"));
            return;
        }
        // The client is created or refreshed on the calling thread before scheduling, so the
        // Runnable uses whatever client exists at the moment it runs.
        createObsClient();

        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    PutObjectRequest request = new PutObjectRequest();
                    // The same StringUtil.getQiniuFilePath transform of key is applied in every
                    // request in this class, so the put, initiate, part, complete and abort calls
                    // all address one object key.
                    request.setObjectKey(StringUtil.getQiniuFilePath(key));
                    request.setFile(file);
                    request.setBucketName(bucket);
                    // 设置对象访问权限为公共读
                    request.setAcl(AccessControlList.REST_CANNED_PUBLIC_READ);
                    // 上传对象到华为云
                    obsClient.putObject(request);
                    LogUtils.debug(TAG, "上传成功");
                    // The result object is the caller's untransformed key, not the putObject
                    // response.
                    Results results = new Results(true, "上传成功", key);
                    sendSuccessCallback(callback, results);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error(TAG, e.getMessage());
                    // Any exception from the SDK or the file read becomes a single failure result
                    // carrying only its message.
                    sendFailedCallback(callback, new Results(false, e.getMessage()));
                }
            }
        });
    }


    //=================================
    //分片上传
    //=================================

    /**
     * @param bucket   存储空间名称
     * @param key      服务器地址/test.jpg
     * @param callback 回调
     * @description 初始化一个分片上传任务
     */
    public void initiateMultipartUpload(String bucket, String key, CommonCallback callback) {
        if (Validators.isEmpty(bucket)) {
            LogUtils.error(TAG, "bucket为空");
            sendFailedCallback(callback, new Results(false, "bucket为空"));
            return;
        }
        if (Validators.isEmpty(key)) {
            LogUtils.error(TAG, "上传路径为空");
            sendFailedCallback(callback, new Results(false, "文件上传服务器路径为空"));
            return;
        }

        // Refreshing here means a token change between upload steps gives the later steps a new
        // client, while earlier Runnables may still hold references through the obsClient field.
        createObsClient();
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(bucket, StringUtil.getQiniuFilePath(key));
                    // 设置对象访问权限为公共读
                    request.setAcl(AccessControlList.REST_CANNED_PUBLIC_READ);
                    LogUtils.debug(TAG, "创建分片上传任务成功");
                    // Public-read is set on the initiate request, so the ACL applies to the object
                    // assembled at completion.
                    InitiateMultipartUploadResult result = obsClient.initiateMultipartUpload(request);
                    // The raw InitiateMultipartUploadResult is passed on, and uploadFileByBlock
                    // reads the upload id from it.
                    Results results = new Results(true, "", result);
                    sendSuccessCallback(callback, results);
                } catch (Exception e) {
                    LogUtils.debug(TAG, "创建分片上传任务失败");
                    Results results = new Results(false, e.getMessage());
                    sendFailedCallback(callback, results);
                }
            }
        });
    }


    /**
     * @param bucket       存储空间名称
     * @param key          服务器地址/test.jpg
     * @param uploadId     分片上传任务唯一标识id
     * @param partNum      文件段号（取值范围：[1，10000]）
     * @param file         上传的文件
     * @param filePosition 分段在文件中的位置（单位：byte）
     * @param partSize     分段大小（单位：byte）
     * @param callback     回调
     * @description 分块上传
     */
    public void uploadOnePart(String bucket, String key, String uploadId, int partNum, File file, long filePosition, long partSize, CommonCallback callback) {
        LogUtils.info(TAG, "uploadOnePart" + "---bucket：" + bucket + "，uploadKey：" +
                key + "，uploadId：" + uploadId + "，partNum：" + partNum + "，filePosition：" +
                filePosition + "，partSize：" + partSize);
        if (Validators.isEmpty(bucket)) {
            LogUtils.error(TAG, "bucket为空");
            sendFailedCallback(callback, new Results(false, "bucket为空"));
            return;
        }
        if (Validators.isEmpty(key)) {
            LogUtils.error(TAG, "上传路径为空");
            sendFailedCallback(callback, new Results(false, "文件上传服务器路径为空"));
            return;
        }
        // Unlike the other entry points, this method also guards against a null file, because the
        // file is passed in directly rather than built from a path.
        if (file == null || !file.exists()) {
            LogUtils.error(TAG, "本地文件不存在");
            sendFailedCallback(callback, new Results(false, "本地文件不存在"));
            return;
        }

        createObsClient();
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    UploadPartRequest request = new UploadPartRequest(bucket, StringUtil.getQiniuFilePath(key));
                    request.setUploadId(uploadId);
                    request.setPartNumber(partNum);
                    // Part size and offset together choose the byte range of the file sent, so a
                    // part reads bytes [filePosition, filePosition + partSize).
                    request.setPartSize(partSize);
                    request.setFile(file);
                    request.setOffset(filePosition);
                    // Throws on a network or server error, and that becomes the failure callback;
                    // on success the UploadPartResult supplies the ETag that completion needs.
                    UploadPartResult result = obsClient.uploadPart(request);
                    Results results = new Results(true, "", result);
                    sendSuccessCallback(callback, results);
                } catch (Exception e) {
                    Results results = new Results(false, e.getMessage());
                    sendFailedCallback(callback, results);
                }
            }
        });


    }

    /**
     * @param bucket    存储空间名称
     * @param key       服务器地址/test.jpg
     * @param uploadId  分片上传任务唯一标识id
     * @param partETags 上传分片的消息列表
     * @param callback  回调
     * @description 合并分片
     */
    public void completeMultipartUpload(String bucket, String key, String uploadId, List<PartEtag> partETags, CommonCallback callback) {
        LogUtils.info(TAG, "completeMultipartUpload---" + "bucket：" + bucket + "，uploadKey：" + key + "，uploadId：" + uploadId + "，partETags：" + JSON.toJSONString(partETags));
        if (Validators.isEmpty(bucket)) {
            LogUtils.error(TAG, "bucket为空");
            sendFailedCallback(callback, new Results(false, "bucket为空"));
            return;
        }
        if (Validators.isEmpty(key)) {
            LogUtils.error(TAG, "上传路径为空");
            sendFailedCallback(callback, new Results(false, "文件上传服务器路径为空"));
            return;
        }
        createObsClient();
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    // The ETag list passed in must hold one entry for every uploaded part of this
                    // uploadId; the list built in uploadFileByBlock reaches here only when all
                    // parts have succeeded.
                    CompleteMultipartUploadRequest request = new CompleteMultipartUploadRequest(bucket, StringUtil.getQiniuFilePath(key), uploadId, partETags);
                    CompleteMultipartUploadResult result = obsClient.completeMultipartUpload(request);
                    Results results = new Results(true, "", result);
                    // Success is posted before the debug log line; the caller's callback runs
                    // later on the main thread in any case.
                    sendSuccessCallback(callback, results);
                    LogUtils.debug(TAG, "分片上传成功，结束上传");
                } catch (Exception e) {
                    Results results = new Results(false, e.getMessage());
                    sendFailedCallback(callback, results);
                    LogUtils.debug(TAG, "分片上传失败");
                }
            }
        });
    }

    /**
     * @param bucket   存储空间名称
     * @param key      服务器地址/test.jpg
     * @param uploadId 分片上传任务唯一标识id
     * @description 取消分片上传任务，删除已上传的分片
     */
    private void abortMultipartUpload(String bucket, String key, String uploadId) {
        // Fire-and-forget: no callback is given, and a failed abort is only logged, so the
        // caller's failure report does not depend on it.
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    obsClient.abortMultipartUpload(new AbortMultipartUploadRequest(bucket, StringUtil.getQiniuFilePath(key), uploadId));
                } catch (Exception e) {
                    LogUtils.error(TAG, "取消分片上传任务失败：" + e.getMessage());
                }
            }
        });
    }

    /**
     * @param callback 回调
     * @param results  结果
     * @description 发送成功回调
     */
    private void sendSuccessCallback(CommonCallback callback, Results results) {
        // A null callback makes the whole method a no-op, so the upload methods can be called
        // without a listener.
        if (callback == null) {
            return;
        }
        // Posting to the main looper means callers always get results on the main thread, whatever
        // thread produced them.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(results);
            }
        });
    }

    /**
     * @param callback 回调
     * @param results  结果
     * @description 发送失败回调
     */
    private void sendFailedCallback(CommonCallback callback, Results results) {
        // Mirrors sendSuccessCallback. Failures raised by validation on the calling thread are
        // also posted, so onFailed never runs synchronously inside the upload call.
        if (callback == null) {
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
