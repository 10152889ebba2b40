/*
 * Converts a response JSON object into the value that the request later hands to its success
 * callback inside Results.
 */
package com.velvotro.landing.interfaces;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 把服务器返回（data字段已合并到顶层）转换成Results的对象
 */
public interface AsyncTaskDataCallback {

    Object dataCallback(JSONObject jsonObject) throws JSONException;
}
