/*
 * Prepares request parameters for sending. The methods add the shared version, OS and token
 * fields, strip empty values, convert values to strings, encode them into a query string, and
 * check URLs against a block list.
 */
package com.velvotro.landing.utils;

import android.net.Uri;

import com.velvotro.landing.BuildConfig;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 请求参数的处理
 */
public class HttpUtils {

    /**
     * 不请求的接口地址
     */
    private static final Set<String> BLACK_LIST = Collections.emptySet();

    /**
     * 加入公有请求参数：版本、系统，已登录时加上登录token
     */
    public static void addCommonParams(Map<String, Object> params, int mode) {
        // put replaces any value the caller already set for appVer, osType or token.
        params.put("appVer", BuildConfig.VERSION_NAME);
        params.put("osType", "android");
        LoginedUser loginedUser = ApplicationConfigHelper.getLastLoginUserInfo();
        // Without a stored login the token key is left alone, so a token supplied by the caller
        // survives.
        if (loginedUser != null) {
            params.put("token", loginedUser.getToken());
        }
    }

    /**
     * 删除值为空的参数
     */
    public static void deleteEmptyParam(Map<String, Object> params) {
        // Entries are removed through the iterator; removing them through the map inside a
        // for-each loop would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Object value = iterator.next().getValue();
            // Because of String.valueOf, any value whose text is empty is removed, such as an
            // empty StringBuilder, while " " is kept.
            if (value == null || "".equals(String.valueOf(value))) {
                iterator.remove();
            }
        }
    }

    /**
     * 实际发送的参数：值都转为字符串
     */
    public static Map<String, String> getMultiParams(int mode, Map<String, Object> params) {
        Map<String, String> multiParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // A null value becomes the text "null", so empty values should be removed first with
            // deleteEmptyParam.
            multiParams.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return multiParams;
    }

    /**
     * 编码后的参数串，如 a=1&b=2
     */
    public static String getParams(int mode, Map<String, String> mapParams) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : mapParams.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            // Uri.encode escapes both the key and the value, so '&' or '=' inside a value cannot
            // split a pair. Pair order follows map iteration, which is unspecified for a HashMap.
            builder.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * 是否是黑名单里的接口
     */
    public static boolean checkBlackList(String url) {
        // Matches the exact string only; while BLACK_LIST is the empty set, this always returns
        // false.
        return url != null && BLACK_LIST.contains(url);
    }
}
