/*
 * Delegates fastjson JSONObject string reads to the application's JsonEntityUtils for SDK code.
 */
package com.selmelia.jyt.tool.utils;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.utils.JsonEntityUtils;

public class JsonUtils {

    /**
     * 取字符串字段，不存在或为null时返回""
     */
    public static String getNotNullString(JSONObject jsonObject, String key) {
        return JsonEntityUtils.getNotNullString(jsonObject, key);
    }
}
