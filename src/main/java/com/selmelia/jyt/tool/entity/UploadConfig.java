/*
 * Holds the cloud upload settings (storage mode, endpoint, region, file domain, bucket) in one
 * shared instance and keeps them in application preferences as a JSON string. init records the
 * Application and loads the stored JSON into the instance; each setter then writes the whole set
 * back, so persistence works only after init has supplied the Application. setConfigs copies
 * another instance's values through those setters and then has JytFileUploadManager reload its
 * configuration and reset its token.
 */
package com.selmelia.jyt.tool.entity;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.tool.common.PreferenceConstants;
import com.selmelia.jyt.tool.enums.YunModeEnums;
import com.selmelia.jyt.tool.model.JytFileUploadManager;
import com.selmelia.jyt.tool.utils.JsonUtils;

public class UploadConfig {
    private int yunMode = YunModeEnums.QINIU.getValue();
    private String endPoint;
    private String region;
    private String fileDomain;
    private String bucketName;

    /**
     * The shared instance is created lazily by getInstance, setConfigs or init, whichever runs
     * first.
     */
    private static UploadConfig sUploadConfig;
    private static Application sApplication;

    public static final String YUN_MODE = "yunMode";

    public static final String FILE_DOMAIN = "fileDomain";

    public static final String REGION = "region";

    public static final String END_POINT = "endPoint";

    /**
     * The stored key is "bucket" rather than the field name, so saved JSON must keep using that
     * key.
     */
    public static final String BUCKET_NAME = "bucket";

    /**
     * Returns the shared instance, creating one with defaults if none exists yet; it never reads
     * preferences itself, so values are loaded only through init.
     */
    public static UploadConfig getInstance() {
        if (sUploadConfig == null) {
            synchronized (UploadConfig.class) {
                if (sUploadConfig == null) {
                    sUploadConfig = new UploadConfig();
                }
            }
        }
        return sUploadConfig;
    }

    public static void setConfigs(UploadConfig uploadConfig) {
        if (sUploadConfig == null) {
            sUploadConfig = new UploadConfig();
        }
        // Each setter saves at once, so copying five fields writes preferences five times; a null
        // argument skips the copy but still triggers the manager reload below.
        if (uploadConfig != null) {
            sUploadConfig.setYunMode(uploadConfig.getYunMode());
            sUploadConfig.setFileDomain(uploadConfig.getFileDomain());
            sUploadConfig.setRegion(uploadConfig.getRegion());
            sUploadConfig.setEndPoint(uploadConfig.getEndPoint());
            sUploadConfig.setBucketName(uploadConfig.getBucketName());
        }
        JytFileUploadManager.initConfig();
        JytFileUploadManager.resetToken();
    }

    public static void init(Application application) {
        sApplication = application;
        if (sUploadConfig == null) {
            sUploadConfig = new UploadConfig();
        }
        // Loading after the instance exists lets stored values overwrite the defaults; calling
        // init again reloads them.
        loadConfig();
    }

    private static void loadConfig() {
        UploadConfig config = sUploadConfig;
        String configStr = "";
        if (sApplication != null) {
            configStr = PreferenceModel.instance(sApplication).getString(PreferenceConstants.UPLOAD_CONFIG, "");
        }
        // With no Application or nothing stored, the current field values stay untouched.
        if (Validators.isEmpty(configStr)) {
            return;
        }
        try {
            JSONObject jsonObject = JSONObject.parseObject(configStr);
            // A missing yunMode key gives 0 from getIntValue, not the QINIU default.
            config.yunMode = jsonObject.getIntValue(YUN_MODE);
            config.region = JsonUtils.getNotNullString(jsonObject, REGION);
            config.endPoint = JsonUtils.getNotNullString(jsonObject, END_POINT);
            config.fileDomain = JsonUtils.getNotNullString(jsonObject, FILE_DOMAIN);
            config.bucketName = JsonUtils.getNotNullString(jsonObject, BUCKET_NAME);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all five fields every time, so one setter call persists the whole current state;
     * without an Application the write is skipped.
     */
    private void saveConfig() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(YUN_MODE, yunMode);
            jsonObject.put(FILE_DOMAIN, fileDomain);
            jsonObject.put(REGION, region);
            jsonObject.put(END_POINT, endPoint);
            jsonObject.put(BUCKET_NAME, bucketName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (sApplication != null) {
            PreferenceModel.instance(sApplication).putString(PreferenceConstants.UPLOAD_CONFIG, jsonObject.toJSONString());
        }
    }

    public int getYunMode() {
        return yunMode;
    }

    public void setYunMode(int yunMode) {
        this.yunMode = yunMode;
        saveConfig();
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
        saveConfig();
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
        saveConfig();
    }

    public String getFileDomain() {
        return fileDomain;
    }

    public void setFileDomain(String fileDomain) {
        this.fileDomain = fileDomain;
        saveConfig();
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
        saveConfig();
    }
}
