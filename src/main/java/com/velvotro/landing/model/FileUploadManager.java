/*
 * Uploads files either through JytFileUploadManager or, for Qiniu in token mode 0, through
 * QiniuManager after making sure an upload token is held in memory. That token lives in
 * JytFileUploadManager's static upToken field, with its expiry time in tokenExpireTimeMap.
 * checkValidateToken trusts that pair first, then the token stored on the matching CompanySpace
 * row, and otherwise calls getNetDiskToken to fetch a new one, which replaces both. Library
 * Results are copied into the app's own Results type before reaching the caller. Token-path
 * callbacks are posted to sHandler, so they never run synchronously inside the call that started
 * them.
 */
package com.velvotro.landing.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvotro.landing.AppApplication;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.CompanySpace;
import com.velvotro.landing.entity.WebsiteConfig;
import com.velvotro.landing.helper.NetWorkDiskHelper;
import com.velvotro.landing.interfaces.CommonCallback;
import com.velvotro.landing.qiniu.QiniuManager;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.entity.UploadParam;
import com.selmelia.jyt.tool.enums.YunModeEnums;
import com.selmelia.jyt.tool.model.JytFileUploadManager;

import java.util.Map;

/**
 * 文件上传管理类
 *
 */
public class FileUploadManager {

    private static final String TAG = FileUploadManager.class.getSimpleName();

    /**
     * Looper.myLooper() is read once, at class initialisation, so every posted callback runs on
     * the looper of whichever thread first loaded this class.
     */
    private static final Handler sHandler = new Handler(Looper.myLooper());

    /***
     * 上传文件
     * @param context
     * @param isImage 是否是图片
     * @param filePath 上传文件路径
     * @param uploadKey 七牛上传生成的文件名 如：5438243287/learn_space/holder/ihfgjfhg.png，七牛原有的可以传空
     * @param tokenMode 0公有 1私有
     * @param userId 用户id
     * 当tokenMode为公共时，此处传If-User-Id，私有时如果存在，获取token优先调用传用户id；如果不存在 获取token优先使用unitId，spaceId
     * @param unitId 单位id
     * @param spaceId 空间id
     * @param callback 上传回调，成功会返回文件信息
     * @param uploadParam 上传参数 如宽高
     */
    public static void uploadFile(Context context, final boolean isImage, final String filePath, final String uploadKey, final int tokenMode, final String userId, final String unitId, final String spaceId, final CommonCallback callback, final UploadParam uploadParam){
        // Only Qiniu with tokenMode 0 takes the token path here; every other case goes to
        // JytFileUploadManager.uploadFile, which is given neither unitId nor spaceId.
        if(YunModeEnums.QINIU.getValue() == JytFileUploadManager.yunMode && tokenMode == 0){
            //七牛公共模式下，图片需先检查有效期
            if(isImage){
                // Images must pass getImgValidity before uploading; non-images go straight to
                // uploadingFile.
                JytFileUploadManager.getImgValidity(context, userId, filePath, new com.selmelia.jyt.tool.interfaces.CommonCallback() {
                    @Override
                    public void onFailed(Results results) {
                        if (callback != null) {
                            // Failures keep only the success flag and message; the object is
                            // copied only on the success path below.
                            callback.onFailed(new com.velvotro.landing.entity.Results(results.isSuccess(), results.getMessage()));
                        }
                    }

                    @Override
                    public void onSuccess(Results results) {
                        uploadingFile(context, filePath, uploadKey, tokenMode, userId, unitId, spaceId, callback, uploadParam);
                    }
                });
            }else{
                uploadingFile(context, filePath, uploadKey, tokenMode, userId, unitId, spaceId, callback, uploadParam);
            }
        }else{
            JytFileUploadManager.uploadFile(context, isImage, filePath, uploadKey, tokenMode, userId, new com.selmelia.jyt.tool.interfaces.CommonCallback() {
                @Override
                public void onFailed(Results results) {
                    if (callback != null) {
                        callback.onFailed(new com.velvotro.landing.entity.Results(results.isSuccess(), results.getMessage()));
                    }
                }

                @Override
                public void onSuccess(Results results) {
                    if (callback != null) {
                        callback.onSuccess(new com.velvotro.landing.entity.Results(results.isSuccess(), results.getMessage(), results.getObject()));
                    }
                }
            }, uploadParam);
        }
    }

    /**
     * 上传文件逻辑
     * @param context
     * @param filePath
     * @param uploadKey
     * @param tokenMode
     * @param userId
     * @param unitId
     * @param spaceId
     * @param callback
     * @param uploadParam
     */
    private static void uploadingFile(Context context, final String filePath, final String uploadKey, final int tokenMode, final String userId, final String unitId, final String spaceId, final CommonCallback callback, final UploadParam uploadParam){
        // The upload starts only after the token check succeeds; a failed check is re-posted to
        // the caller through sHandler.
        checkValidateToken(context, userId, unitId, spaceId, new CommonCallback() {
            @Override
            public void onFailed(com.velvotro.landing.entity.Results results) {
                sendFailedCallback(callback, results);
            }

            @Override
            public void onSuccess(com.velvotro.landing.entity.Results results) {
                // The caller's callback goes to QiniuManager directly, so upload results are not
                // routed through sHandler; a null uploadParam sends a null Qiniu parameter.
                QiniuManager.instance().uploadNetDiskFile(context, userId, unitId, spaceId, filePath, uploadKey, callback, uploadParam != null ? uploadParam.getQiNiuParam() : null);
            }
        });
    }

    /**
     * 校验本地token是否有效
     * @param context
     * @param userId 用户id
     * @param unitId 单位id
     * @param spaceId 空间id
     * @param callback 回调
     */
    private static void checkValidateToken(Context context, String userId, String unitId, String spaceId, CommonCallback callback){
        // An empty in-memory token means none is cached yet, so the stored CompanySpace token is
        // tried before any network call.
        if(Validators.isEmpty(JytFileUploadManager.upToken)){
            LogUtils.debug(TAG, "token为空，查询本地token");
            long currentTime = System.currentTimeMillis();
            String upToken = "";
            // When no CompanySpace row exists, upToken stays empty and the code fetches a new
            // token, so this default expiry is only logged.
            long upTokenExpireTime = currentTime;

            CompanySpace companySpace = DBManager.getCompanySpaceDao().getCompanySpaceById(userId, unitId, spaceId);
            if(companySpace != null) {
                upToken = companySpace.getSpaceUploadToken();
                upTokenExpireTime = companySpace.getSpaceUploadTokenExpire();
            }

            LogUtils.debug(TAG, "本地token过期时间：" + upTokenExpireTime);

            if(Validators.isEmpty(upToken)){//本地token为空
                LogUtils.debug(TAG, "本地token也为空，请求获取token");
                getNetDiskToken(context, userId, unitId, spaceId, callback);
            }else{//本地有token
                LogUtils.debug(TAG, "当前时间戳：" + currentTime + "，token失效时间戳：" + upTokenExpireTime);

                // Valid only when the expiry is nonzero and later than now: with now 1000 and
                // expiry 1500, 1000 − 1500 = −500 passes; an expiry of 1000 gives 0 and forces a
                // refetch; an expiry of 0 always refetches.
                if(upTokenExpireTime != 0 && (currentTime - upTokenExpireTime < 0)){//token有效
                    // Copying the stored token into memory sends the next check through the
                    // in-memory branch below without touching the database.
                    JytFileUploadManager.upToken = upToken;
                    JytFileUploadManager.tokenExpireTimeMap.put(upToken, upTokenExpireTime);
                    LogUtils.debug(TAG, "token有效");
                    if(callback != null){
                        sendSuccessCallback(callback, new com.velvotro.landing.entity.Results(true, ""));
                    }
                } else {//token失效
                    LogUtils.debug(TAG, "token失效，重新获取token");
                    getNetDiskToken(context, userId, unitId, spaceId, callback);
                }
            }
        }else{
            // A refresh that returns no token leaves the old one without an entry in
            // tokenExpireTimeMap; no entry counts as expired.
            Long tokenExpireTime = JytFileUploadManager.tokenExpireTimeMap.get(JytFileUploadManager.upToken);
            long currentTime = System.currentTimeMillis();
            LogUtils.debug(TAG, "当前时间戳：" + currentTime + "，token失效时间戳：" + tokenExpireTime);
            // The same rule as for stored tokens, with a missing map entry also treated as
            // expired.
            if(tokenExpireTime != null && tokenExpireTime != 0 && (currentTime - tokenExpireTime < 0)){//token有效
                if(callback != null){
                    LogUtils.debug(TAG, "token有效");
                    sendSuccessCallback(callback, new com.velvotro.landing.entity.Results(true, ""));
                }
            }else{
                LogUtils.debug(TAG, "token失效，重新获取token");
                getNetDiskToken(context, userId, unitId, spaceId, callback);
            }
        }
    }

    /**
     * 获取云盘上传token到内存
     * @param context Context
     * @param userId 用户id
     * @param unitId 单位id
     * @param spaceId 空间id
     * @param callback 回调 回调成功时，会返回云盘的token，既得到之后上传时不用重新获取，直接可用
     */
    public static void getNetDiskToken(Context context, String userId, String unitId, String spaceId, final CommonCallback callback) {
        if(context == null){
            // Even early failures are delivered through sHandler, keeping callback timing the same
            // as for network failures.
            sendFailedCallback(callback, new com.velvotro.landing.entity.Results(false, "context上下文为空"));
            return;
        }

        if(context instanceof Activity && ((Activity) context).isFinishing()){
            sendFailedCallback(callback, new com.velvotro.landing.entity.Results(false, ""));
            return;
        }

        // The region is read through the application context rather than the context passed in;
        // the lookup key matches the one used for call servers.
        String selectRegion = (String) PreferenceModel.instance(AppApplication.getContext()).getSystemProperties("landing.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);

        WebsiteConfig websiteConfig = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(AreaPackageConfig.getAreaType(), selectRegion);

        // The config's open API URL is the base address passed to createToken for the new upload
        // token.
        NetWorkDiskHelper.createToken(context, false, websiteConfig.getOpenApiUrl(), userId, unitId, spaceId, 1, true,
                new CommonCallback() {
                    @Override
                    public void onFailed(com.velvotro.landing.entity.Results results) {
                        sendFailedCallback(callback, results);
                    }

                    @Override
                    public void onSuccess(com.velvotro.landing.entity.Results results) {

                        // The success object is expected to be a Map holding "token" and
                        // "expireTime"; the expiry is unboxed straight to long.
                        Map data = (Map) results.getObject();
                        String upToken = (String) data.get("token");
                        long upTokenExpireTime = (long) data.get("expireTime");

                        // A zero expiry becomes the current time, so this token serves the upload
                        // in progress but fails the next check (later now minus this value is not
                        // below 0) and is fetched again.
                        if (upTokenExpireTime == 0) {
                            upTokenExpireTime = System.currentTimeMillis();
                        }

                        if(!Validators.isEmpty(JytFileUploadManager.upToken)){
                            // The entry for the token being replaced is dropped first, so the map
                            // does not keep expiries for tokens this method has replaced.
                            JytFileUploadManager.tokenExpireTimeMap.remove(JytFileUploadManager.upToken);
                        }

                        // An empty returned token leaves the old upToken in place, and the method
                        // still reports success.
                        if(!Validators.isEmpty(upToken)){
                            JytFileUploadManager.upToken = upToken;
                            JytFileUploadManager.tokenExpireTimeMap.put(upToken, upTokenExpireTime);
                        }

                        // The full network Results is passed on, so direct callers of
                        // getNetDiskToken receive the token map as well.
                        sendSuccessCallback(callback, results);
                    }
                });
    }

    private static void sendSuccessCallback(final CommonCallback callback, final com.velvotro.landing.entity.Results result) {
        // A null callback is dropped here; otherwise the result is delivered later, when the
        // handler's looper runs the posted task.
        if (callback == null) {
            return;
        }

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void sendFailedCallback(final CommonCallback callback, final com.velvotro.landing.entity.Results result) {
        if (callback == null) {
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(result);
            }
        });
    }

}
