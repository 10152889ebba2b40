/*
 * Reads values from fastjson objects with defaults. getNotNullString turns absent or null fields
 * into "", and dealWithVersionUpdate maps an app info response into an UpdateModel.
 */
package com.velvotro.landing.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.entity.UpdateModel;

public class JsonEntityUtils {

    /**
     * 取字符串字段，不存在或为null时返回""
     */
    public static String getNotNullString(JSONObject jsonObject, String key) {
        // A null object is accepted and gives "". fastjson's getString turns non-string values
        // into text, so the number 5 gives "5".
        String value = jsonObject == null ? null : jsonObject.getString(key);
        return value == null ? "" : value;
    }

    /**
     * /sys/getAppInfo.htm 返回的最新版本；没有版本信息时为null
     */
    public static Object dealWithVersionUpdate(JSONObject jsonObject, Context context) {
        // innerVerNo marks a response as holding version data; without it the method returns null
        // even if other fields exist.
        if (jsonObject == null || !jsonObject.containsKey("innerVerNo")) {
            return null;
        }
        UpdateModel updateModel = new UpdateModel();
        // getIntValue and getBooleanValue give 0 and false for missing fields, so needUpdate
        // defaults to false.
        updateModel.setInnerVerNo(jsonObject.getIntValue("innerVerNo"));
        updateModel.setVersionNo(getNotNullString(jsonObject, "versionNo"));
        updateModel.setContent(getNotNullString(jsonObject, "content"));
        updateModel.setMd5(getNotNullString(jsonObject, "md5"));
        updateModel.setDownloadUrl(getNotNullString(jsonObject, "downloadUrl"));
        updateModel.setNeedUpdate(jsonObject.getBooleanValue("needUpdate"));
        return updateModel;
    }
}
