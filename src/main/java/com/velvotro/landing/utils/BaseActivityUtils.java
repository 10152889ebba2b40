/*
 * Shared page helpers: building the token and user id headers for web view requests, and routing a
 * scanned QR result either to the in-app web page or to a toast.
 */
package com.velvotro.landing.utils;

import android.app.Activity;

import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.entity.LoginedUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面的公共处理
 */
public class BaseActivityUtils {

    /**
     * 网页请求带上的头信息：登录用户的token和用户id
     */
    public static Map<String, String> getWebViewHeader(LoginedUser loginedUser) {
        Map<String, String> headers = new HashMap<>();
        // With no logged-in user the map is empty rather than null, so callers can pass it on
        // directly.
        if (loginedUser != null) {
            // String.valueOf turns a null token or id into the text "null" instead of leaving the
            // header out.
            headers.put("token", String.valueOf(loginedUser.getToken()));
            headers.put("appUserId", String.valueOf(loginedUser.getAppUserId()));
        }
        return headers;
    }

    /**
     * 扫一扫的结果：网址用网页打开，其余内容提示出来
     */
    public static void dealQRScanResult(Activity activity, LoginedUser loginedUser, String resultQrUrl, boolean fromWebView) {
        if (resultQrUrl == null || resultQrUrl.isEmpty()) {
            return;
        }
        if (resultQrUrl.startsWith("http://") || resultQrUrl.startsWith("https://")) {
            CommonWebViewActivity.showWebViewPageByUrl(activity, resultQrUrl, false, false);
        } else {
            ToastUtils.displayTextLong(1, resultQrUrl);
        }
    }
}
