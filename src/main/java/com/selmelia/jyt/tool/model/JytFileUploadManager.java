/*
 * Uploads a local file to whichever cloud storage mode the upload configuration selects, after
 * making sure server configuration, optional image moderation and an upload token are in place. A
 * call flows uploadFile → uploadFileAfterConfig → uploadingFile → checkValidateToken (which may
 * call getToken) → dealUploadTask. Each asynchronous step continues the chain only from its
 * success callback and passes any failure to the caller's callback instead. All state is static
 * and shared by every caller: the current token, its expiry map, and the endpoint values copied in
 * by initConfig. Most results reach the caller through CommonCallback posted to a single Handler.
 */
package com.selmelia.jyt.tool.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.velvotro.landing.entity.Params;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.entity.UploadConfig;
import com.selmelia.jyt.tool.entity.UploadParam;
import com.selmelia.jyt.tool.enums.YunModeEnums;
import com.selmelia.jyt.tool.huaweiyun.HuaweiYunManager;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.qiniu.QiniuManager;
import com.selmelia.jyt.tool.tianyiyun.TianYiYunManager;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.JsonUtils;
import com.velvotro.landing.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传管理类
 */
public class JytFileUploadManager {

    private static final String TAG = "JytFileUploadManager";
    /**
     * 上传图片文件类型
     */
    public static final String IMAGE_JPG = "image/jpg";
    /**
     * token类型--网盘token
     */
    public static final int NET_DISK_TOKEN = 0;
    /**
     * token类型--普通token
     */
    public static final int COMMON_TOKEN = 1;

    /**
     * Shared by every upload: upToken is the token last stored by getToken's data callback, and
     * the other values are copied from the configuration singletons by initConfig. yunMode decides
     * both the token rules and which storage manager receives the file.
     */
    public static String upToken;
    public static String endPoint;
    public static String region;
    public static String fileDomain;
    public static String bucketName;
    public static int yunMode;
    private static String openApiDomain;
    /**
     * Maps a token to its expiry time in epoch milliseconds. getToken removes the previous token's
     * entry before adding the new one, so entries written here stay limited to the current token.
     */
    public static Map<String, Long> tokenExpireTimeMap = new HashMap<>();
    /**
     * Bound to the looper of the thread that first loads this class. Every callback sent through
     * sendSuccessCallback or sendFailedCallback runs later on that thread, not on the thread that
     * finished the work.
     */
    private static final Handler sHandler = new Handler(Looper.myLooper());

    /**
     * 重置token
     */
    public static void resetToken() {
        // Clearing both the token and the expiry map makes the next checkValidateToken see an
        // empty token and request a new one rather than a refresh.
        upToken = "";
        if (tokenExpireTimeMap != null) {
            tokenExpireTimeMap.clear();
        }
    }

    public static void initConfig() {
        // getToken and getImgValidity build request URLs from openApiDomain, and the other fields
        // drive mode selection, so they hold whatever this method last read; calling it again
        // picks up changed configuration.
        openApiDomain = JytEnvConfigs.getInstance().getOpenApi();
        yunMode = UploadConfig.getInstance().getYunMode();
        endPoint = UploadConfig.getInstance().getEndPoint();
        region = UploadConfig.getInstance().getRegion();
        fileDomain = UploadConfig.getInstance().getFileDomain();
        bucketName = UploadConfig.getInstance().getBucketName();
    }

    /**
     * Only read in this class. When it is false, uploadFile fetches server configuration before
     * uploading; nothing here sets it to true.
     */
    public static boolean configRequestSuccess = false;

    /**
     * 文件上传
     *
     * @param context          上下文对象
     * @param needValidateYellow 图片文件是否需要鉴黄
     * @param filePath 文件路径
     * @param uploadKey 上传文件的key
     * @param tokenMode token模式（上传方式） NET_DISK_TOKEN or COMMON_TOKEN
     * @param userId 当前用户ID
     * @param commonCallback 上传结果回调
     * @param uploadParam 上传参数
     */
    public static void uploadFile(Context context, boolean needValidateYellow, String filePath, String uploadKey, int tokenMode, String userId, CommonCallback commonCallback, UploadParam uploadParam) {
        //配置获取失败，重新请求服务器
        if (!configRequestSuccess) {
            LogUtils.error(TAG, "云上传配置获取失败，重新请求");
            // The upload resumes only after the configuration request succeeds, and the result of
            // that request is not passed on. A failure goes straight to the caller's callback
            // without being posted through sHandler.
            JytEnvConfigs.getServerAppUpdate(new CommonCallback() {
                @Override
                public void onFailed(Results results) {
                    if (commonCallback != null) {
                        commonCallback.onFailed(results);
                    }
                }

                @Override
                public void onSuccess(Results results) {
                    uploadFileAfterConfig(context, needValidateYellow, filePath, uploadKey, tokenMode, userId, commonCallback, uploadParam);
                }
            });
            return;
        }

        uploadFileAfterConfig(context, needValidateYellow, filePath, uploadKey, tokenMode, userId, commonCallback, uploadParam);
    }

    /**
     * 配置获取完成后的上传执行
     *
     * @param context context
     * @param needValidateYellow 是否需要鉴黄
     * @param filePath 文件路径
     * @param uploadKey 上传文件的key
     * @param tokenMode token模式
     * @param userId 用户ID
     * @param commonCallback 回调
     * @param uploadParam 上传参数
     */
    private static void uploadFileAfterConfig(Context context, boolean needValidateYellow, String filePath, String uploadKey, int tokenMode, String userId, CommonCallback commonCallback, UploadParam uploadParam)
    {
        LogUtils.debug(TAG, "是否需要鉴黄：" + needValidateYellow);
        // Moderation runs only in Qiniu mode. In any other mode needValidateYellow is ignored and
        // the file goes straight to token checking.
        if (needValidateYellow && yunMode == YunModeEnums.QINIU.getValue()) {
            getImgValidity(context, userId, filePath, new CommonCallback() {

                @Override
                public void onFailed(Results results) {
                    if (commonCallback != null) {
                        commonCallback.onFailed(results);
                    }
                }

                @Override
                public void onSuccess(Results results) {
                    uploadingFile(context, filePath, uploadKey, tokenMode, commonCallback, uploadParam);
                }
            });
        } else {
            uploadingFile(context, filePath, uploadKey, tokenMode, commonCallback, uploadParam);
        }
    }

    /**
     * 开始上传
     *
     * @param context context
     * @param filePath 文件路径
     * @param uploadKey 上传key
     * @param tokenMode token模式
     * @param commonCallback 回调
     * @param uploadParam 上传参数
     */
    private static void uploadingFile(Context context, String filePath, String uploadKey, int tokenMode, CommonCallback commonCallback, UploadParam uploadParam) {
        // The upload starts only after a usable token is confirmed. For Qiniu with NET_DISK_TOKEN
        // the check succeeds immediately, but dealUploadTask then rejects that mode.
        checkValidateToken(context, tokenMode, new CommonCallback() {
            @Override
            public void onFailed(Results results) {
                sendFailedCallback(commonCallback, results);
            }

            @Override
            public void onSuccess(Results results) {
                dealUploadTask(context, filePath, uploadKey, tokenMode, commonCallback, uploadParam);
            }
        });
    }

    /**
     * 真正的上传逻辑
     *
     * @param context context
     * @param filePath 文件路径
     * @param uploadKey 上传key
     * @param tokenMode token模式
     * @param commonCallback 回调
     * @param uploadParam 上传参数
     */
    private static void dealUploadTask(Context context, String filePath, String uploadKey, int tokenMode, CommonCallback commonCallback, UploadParam uploadParam) {
        //七牛上传
        if (yunMode == YunModeEnums.QINIU.getValue()) {
            // Only COMMON_TOKEN reaches QiniuManager. The Qiniu-specific part of uploadParam is
            // passed when uploadParam is present, otherwise null.
            if (tokenMode == COMMON_TOKEN) {
                QiniuManager.getInstance().uploadAsyncFile(context, filePath, uploadKey, false, commonCallback, uploadParam != null ? uploadParam.getQiNiuParam() : null);
            } else if (tokenMode == NET_DISK_TOKEN) {
                LogUtils.debug(TAG, "当前上传模式暂不支持");
                sendFailedCallback(commonCallback, new Results(false, "当前上传模式暂不支持"));
            }
        }
        //天翼云直传
        else if (yunMode == YunModeEnums.TIANYIYUN.getValue()) {
            // Tianyiyun and Huawei uploads ignore tokenMode and uploadParam. The manager receives
            // the caller's callback directly, so its result is not posted through sHandler here.
            TianYiYunManager.getInstance().uploadFile(context, filePath, uploadKey, commonCallback);
        }
        //华为云上传
        else if (yunMode == YunModeEnums.HUAWEIYUN.getValue()) {
            HuaweiYunManager.getInstance().uploadFile(context, filePath, uploadKey, commonCallback);
        }
        else {
            LogUtils.debug(TAG, "当前上传模式暂不支持");
            sendFailedCallback(commonCallback, new Results(false, "当前上传模式暂不支持"));
        }
    }

    /**
     * 鉴黄接口调用，黄图时回调失败并提示“图片包含违规内容”
     * @param context 上下文
     * @param userId 用户ID
     * @param filePath 文件路径
     * @param callback 回调
     */
    public static void getImgValidity(Context context, String userId, String filePath, CommonCallback callback) {
        // The request carries the whole file as a Base64 string plus the user id. The boolean
        // "result" field of the JSON response decides the outcome.
        BaseHttpTask httpTask = new BaseHttpTask(context, false, 2);
        httpTask.setAsyncTaskSuccessCallback(result -> {
            LogUtils.debug(TAG, "鉴定图片接口调用成功");
            JSONObject jsonObject = (JSONObject) result.getObject();
            //鉴定结果 true（非黄）, false（黄图）
            boolean validityResult = jsonObject.getBooleanValue("result");

            LogUtils.debug(TAG, "是否是黄图：" + !validityResult);

            //非黄图
            if (callback != null) {
                if (validityResult) {
                    sendSuccessCallback(callback, new Results(true, ""));
                }
                //黄图
                else {
                    sendFailedCallback(callback, new Results(false, "图片包含违规内容"));
                }
            }
        });

        // Any request failure reaches the caller as a generic upload-failed message; the original
        // message only goes to the log.
        httpTask.setAsyncTaskFailCallback(result -> {
            LogUtils.debug(TAG, "鉴定图片接口调用失败");
            if (!Validators.isEmpty(result.getMessage())) {
                LogUtils.error(TAG, result.getMessage());
            }
            sendFailedCallback(callback, new Results(false, "图片上传失败"));
        });
        // Returns the parsed response unchanged; the success callback above casts
        // result.getObject() to JSONObject.
        httpTask.setAsyncTaskDataCallback(object -> object);
        String url = openApiDomain + "/sys/getImgValidity.htm";
        Params params = new Params(url);
        Map<String, String> param = new HashMap<>();
        param.put("imgData", FileUtils.fileToBase64(filePath));
        param.put("jytUserId", userId);
        httpTask.execute(params, new Params(param), new Params(Boolean.TRUE));
    }

    /**
     * 检查token有效性，若无效则请求刷新或获取token
     *
     * @param context context
     * @param tokenMode token模式
     * @param commonCallback 回调
     */
    public static void checkValidateToken(Context context, int tokenMode, CommonCallback commonCallback) {
        LogUtils.debug(TAG, "当前token是否为空：" + Validators.isEmpty(upToken) + "，模式：" + YunModeEnums.valueOf(yunMode).getDescription() + "，tokenMode：" + tokenMode);
        //非七牛云暂不支持网盘上传
        if (yunMode != YunModeEnums.QINIU.getValue() && tokenMode == NET_DISK_TOKEN) {
            LogUtils.error(TAG, "还没适配网盘上传");
            sendFailedCallback(commonCallback, new Results(false, "还没适配网盘上传"));
            return;
        }

        //如果上传模式不支持，直接回调失败
        if (yunMode < YunModeEnums.QINIU.getValue()) {
            LogUtils.error(TAG, "暂不支持上传");
            sendFailedCallback(commonCallback, new Results(false, "暂不支持上传"));
            return;
        }

        //七牛云上传 网盘token模式，直接返回成功
        if (yunMode == YunModeEnums.QINIU.getValue() && tokenMode == NET_DISK_TOKEN) {
            sendSuccessCallback(commonCallback, new Results(true, ""));
            return;
        }

        //为空，请求获取token
        if (Validators.isEmpty(upToken)) {
            LogUtils.debug(TAG, "token为空，请求获取token");
            getToken(context, false, commonCallback);
            return;
        }

        long expireTimeStamp;
        try {
            // A token without a map entry, for example after a token response with no token or
            // after the map was cleared, falls back to 0. That value later selects fetching rather
            // than refreshing.
            Long expireTimeStampTemp = tokenExpireTimeMap.get(upToken);
            expireTimeStamp = expireTimeStampTemp != null ? expireTimeStampTemp : 0L;
        } catch (Exception e) {
            e.printStackTrace();
            expireTimeStamp = 0L;
        }

        long currentTimeStamp = System.currentTimeMillis();

        LogUtils.debug(TAG, "当前时间戳：" + currentTimeStamp + "，token失效时间戳：" + expireTimeStamp);

        //token未过期则有效，否则请求刷新或获取token
        if (expireTimeStamp != 0 && currentTimeStamp - expireTimeStamp < 0) {
            LogUtils.debug(TAG, "token有效");
            sendSuccessCallback(commonCallback, new Results(true, ""));
        } else {
            LogUtils.debug(TAG, "token无效，请求" + ((expireTimeStamp != 0) ? "刷新" : "获取") + "token");
            // A known but expired token is refreshed with isForceRefresh true, which sends the old
            // token to the refresh endpoint. A token with no recorded expiry is fetched anew.
            getToken(context, expireTimeStamp != 0, commonCallback);
        }
    }

    /**
     * 获取token
     *
     * @param context context
     * @param isForceRefresh 是否需要强制刷新token
     * @param commonCallback 回调
     */
    public static void getToken(Context context, boolean isForceRefresh, CommonCallback commonCallback) {
        if (context == null) {
            sendFailedCallback(commonCallback, new Results(false, "context上下文为空"));
            return;
        }
        // A finishing Activity fails the request with an empty message before any network call is
        // made.
        if(context instanceof Activity) {
        	Activity activity = (Activity) context;
        	if (activity.isFinishing()) {
        		sendFailedCallback(commonCallback, new Results(false, ""));
        		return;
        	}
		}

        BaseHttpTask baseHttpTask = new BaseHttpTask(context, false, 2);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                LogUtils.debug(TAG, (isForceRefresh ? "刷新" : "获取") + "token成功");
                sendSuccessCallback(commonCallback, result);
            }

        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                LogUtils.debug(TAG, (isForceRefresh ? "刷新" : "获取") + "token失败");
                if (!Validators.isEmpty(result.getMessage())) {
                    LogUtils.error(TAG, result.getMessage());
                }
                sendFailedCallback(commonCallback, result);
            }

        });

        // Updates the shared token and expiry map from the parsed response and returns null. The
        // success callback only forwards the task's Results, so callers find the new token in
        // upToken, not in the result.
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject response) throws JSONException {
                String upToken = JsonUtils.getNotNullString(response, "token");

                long expireTimeStamp = response.getLongValue("expireTime");
                // A missing or zero expireTime is replaced by the current time. The token is then
                // already expired at the next checkValidateToken, because the current time minus
                // the stored time is at least 0, so it gets refreshed on the following upload.
                expireTimeStamp = expireTimeStamp == 0 ? System.currentTimeMillis() : expireTimeStamp;

                // The old token's entry is removed even if the response carries no new token. In
                // that case upToken keeps its old value with no expiry, so the next check fetches
                // a fresh token.
                if (!Validators.isEmpty(JytFileUploadManager.upToken)) {
                    tokenExpireTimeMap.remove(JytFileUploadManager.upToken);
                }

                // An empty token in the response leaves upToken unchanged rather than overwriting
                // it with an empty string.
                if (!Validators.isEmpty(upToken)) {
                    JytFileUploadManager.upToken = upToken;
                    tokenExpireTimeMap.put(upToken, expireTimeStamp);
                }

                return null;
            }
        });

        String url = openApiDomain;
        url += isForceRefresh ? "/api/getQiNiuRefreshToken.htm" : "/api/getQiNiuToken.htm";

        Params params = new Params(url);
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The refresh endpoint receives the current token as "upToken"; the plain endpoint is sent
        // an empty parameter map.
        if (isForceRefresh && !Validators.isEmpty(upToken)) {
            paramsMap.put("upToken", upToken);
        }
        baseHttpTask.execute(params, new Params(paramsMap), new Params(Boolean.TRUE));
    }

    /**
     * 发送成功结果回调
     *
     * @param commonCallback 回调
     * @param result 结果
     */
    private static void sendSuccessCallback(CommonCallback commonCallback, Results result) {
        if (commonCallback == null) {
            return;
        }
        // Posting instead of calling directly means the callback runs after this method returns,
        // on sHandler's thread. This holds even when the result is known at once, as in the early
        // returns of checkValidateToken.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                commonCallback.onSuccess(result);
            }
        });
    }

    /**
     * Works like sendSuccessCallback for failures: a null callback drops the result silently,
     * otherwise onFailed is posted to sHandler's thread.
     */
    private static void sendFailedCallback(CommonCallback commonCallback, Results result) {
        if (commonCallback == null) {
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                commonCallback.onFailed(result);
            }
        });
    }
}
