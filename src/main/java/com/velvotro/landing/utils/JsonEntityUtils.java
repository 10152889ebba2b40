package com.velvotro.landing.utils;

import com.alibaba.fastjson.JSONObject;

public class JsonEntityUtils {

    /**
     * 取字符串字段，不存在或为null时返回""
     */
    public static String getNotNullString(JSONObject jsonObject, String key) {
        String value = jsonObject == null ? null : jsonObject.getString(key);
        return value == null ? "" : value;
    }
}
