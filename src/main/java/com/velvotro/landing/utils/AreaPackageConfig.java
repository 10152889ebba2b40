package com.velvotro.landing.utils;

import android.content.Context;

import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;
import com.velvotro.landing.enums.AreaTypeEnum;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AreaPackageConfig {

    private static final String TAG = AreaPackageConfig.class.getSimpleName();

    /**
     * Filled lazily by getCurrentEnum and never reset, so the area type is resolved once per
     * process; it is not synchronized, so concurrent first calls may each compute and assign it.
     */
    private static AreaTypeEnum currentEnum;

    /**
     * Each prefix is joined with the raw area type string to form a drawable resource name, e.g. a
     * type of "xyz" gives "icon_xyz".
     */
    private static final String LOGO_PRE = "icon_";
    private static final String MAIN_BG_PRE = "welcome_";
    private static final String LOGIN_BG_PRE = "bg_login_";
    private static final String ABOUT_PRE = "about_";

    /**
     * Converts the resource string through AreaTypeEnum.getAreaType on first use and reuses the
     * cached result afterward; the switch-based methods below all go through here.
     */
    public static AreaTypeEnum getCurrentEnum() {
        if (currentEnum == null) {
            currentEnum = AreaTypeEnum.getAreaType(getAreaType());
        }
        return currentEnum;
    }

    /**
     * Reads the string resource through the application context, so no caller-supplied Context is
     * needed; the drawable lookups use this raw string rather than the enum.
     */
    public static String getAreaType() {
        return AppApplication.getContext().getResources().getString(R.string.areaType);
    }

    /**
     * 默认环境
     *
     * @return
     */
    public static String getDefaultRegion() {
        // Every area takes the default branch, so the region is the same for all builds;
        // getConferenceDefaultDomain uses it when no region property is stored.
        switch (getCurrentEnum()) {
            default:
                return "000000";
        }
    }

    /**
     * 允许的模式
     *
     * @return
     */
    public static int getAllowLoginMode() {
        switch (getCurrentEnum()) {
            case XIZANG:
            case TONGLIANG:
            case CFD:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * 是否是Landing账号登录
     *
     * @return
     */
    public static boolean isLandingLogin() {
        // Only LANDING counts as Landing-account login; canModifyPersonInfo returns exactly this
        // result.
        switch (getCurrentEnum()) {
            case LANDING:
                return true;
            default:
                return false;
        }

    }

    /**
     * 是否展示我的网盘
     *
     * @return
     */
    public static boolean showNetDisk() {
        // WPTALK is the only area with net disk enabled, and the strong reminder, meeting and VOIP
        // methods below use the same single-case switch.
        switch (getCurrentEnum()) {
            case WPTALK:
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否需要强提醒功能
     *
     * @return
     */
    public static boolean needStrongReminder() {
        switch (getCurrentEnum()) {
            case WPTALK:
                return true;
            default:
                return false;
        }
    }

    /**
     * 开启会议功能
     *
     * @return
     */
    public static boolean enableMeet() {
        switch (getCurrentEnum()) {
            case WPTALK:
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否开启VOIP功能
     *
     * @return
     */
    public static boolean enableVoip() {
        switch (getCurrentEnum()) {
            case WPTALK:
                return true;
            default:
                return false;
        }
    }

    /**
     * 界面webview的itemUserAgent
     */
    public static String webViewUserAgent() {
        // Picks an area suffix and then always appends "_landing", so XIZANG yields
        // "_xizang_landing" and the default branch, which also covers XIN_JIANG_OA, yields
        // "_landing_landing".
        String userAgent = null;
        switch (getCurrentEnum()) {
            case XIZANG:
                userAgent = "_xizang";
                break;
            case TONGLIANG:
                userAgent = "_tongliang";
                break;
            case CFD:
                userAgent = "_cfd";
                break;
            case WPTALK:
                userAgent = "_wptalk";
                break;
            case WLMQ:
                userAgent = "_wlmq";
                break;
            default:
                userAgent = "_landing";
        }
        userAgent += "_landing";
        return userAgent;
    }

    /**
     * 返回logo id
     *
     * @param context
     * @return
     */
    public static int getLogo(Context context) {
        // getIdentifier resolves the drawable by name at runtime and returns 0 when the app
        // package has no drawable named icon_ plus the area type.
        return context.getResources().getIdentifier(LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    /**
     * 获取静态化域名
     *
     * @return
     */
    public static String getStaticDomain() {
        switch (getCurrentEnum()) {
            default:
                // Read from PreferenceModel system properties, with an empty string when the key
                // is absent; the protocol and privacy URLs are prefixed with this value.
                return (String) PreferenceModel.instance(AppApplication.getContext()).getSystemProperties("static_domain", "", Types.STRING);
        }
    }

    /**
     * 会议域名
     *
     * @return
     */
    public static String getConferenceDomain() {
        String url;
        switch (getCurrentEnum()) {
            default:
                // The stored conference_domain preference takes priority; the region-based default
                // applies only when it is empty, and whichever value is chosen is logged at debug
                // level.
                url = PreferenceModel.instance(AppApplication.getContext()).getString("conference_domain", "");
        }
        if (Validators.isEmpty(url)) {
            url = getConferenceDefaultDomain();
        }
        LogUtils.debug(TAG, "会议域名：" + url);
        return url;
    }

    /**
     * 会议默认域名
     *
     * @return
     */
    public static String getConferenceDefaultDomain() {
        try {
            // The stored selected region picks the default domain, falling back to
            // getDefaultRegion when the property is absent; an empty region, an unrecognized value
            // or any exception from the lookup yields an empty string.
            String region = (String) PreferenceModel.instance(AppApplication.getContext())
                    .getSystemProperties("landing.selectedRegion", getDefaultRegion(), Types.STRING);
            if (Validators.isEmpty(region)) {
                return "";
            }
            switch (region) {
                case "000000":
                    return "https://conference.example/";
                case "test":
                    return "https://192.168.20.125:8443/";
                case "develop":
                    return "https://conference.example/";
                default:
                    return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 协议的地址
     *
     * @return
     */
    public static String getProtocolUrl() {
        switch (getCurrentEnum()) {
            default:
                // Builds static domain + "/protocol/" + area code + ".html", e.g. domain "S" and
                // code "abc" give "S/protocol/abc.html"; the privacy URL below follows the same
                // pattern under "/privacy/".
                return getStaticDomain() + "/protocol/" + getCurrentEnum().getCode() + ".html";
        }
    }

    /**
     * 隐私策略的地址
     *
     * @return
     */
    public static String getSecretUrl() {
        switch (getCurrentEnum()) {
            default:
                return getStaticDomain() + "/privacy/" + getCurrentEnum().getCode() + ".html";
        }

    }

    /**
     * 获取copyright
     *
     * @return
     */
    public static String getCopyRight() {
        // The current year formatted as four digits is the end of the range; if formatting yields
        // nothing, the end year becomes empty.
        String endYear = DateUtils.date2String(new Date(), "yyyy");
        if (Validators.isEmpty(endYear)) {
            endYear = "";
        }
        // A missing start year collapses the range to the current year alone; a start year S that
        // differs from the current year E gives "S-E".
        String startYear = getCurrentEnum().getAppStartYear();
        if (Validators.isEmpty(startYear)) {
            startYear = endYear;
        }

        if (!startYear.equals(endYear)) {
            startYear += "-" + endYear;
        }

        // Only the holder text and the spacing around © vary: XIZANG, TONGLIANG, WPTALK and
        // XIN_JIANG_OA share one holder, CFD and WLMQ each have their own, and every other area
        // uses the default.
        switch (getCurrentEnum()) {
            case XIZANG:
            case TONGLIANG:
            case WPTALK:
            case XIN_JIANG_OA:
                return "Copyright©" + " " + startYear + " Acme.All Rights Reserved.";
            case CFD:
                return "Copyright © " + startYear + " 示例机构甲版权所有";
            case WLMQ:
                return "Copyright © " + startYear + " 示例机构乙版权所有";
            default:
                return "Copyright©" + " " + startYear + " Sample Soft Inc.";
        }

    }

    // 获取拨打电话
    public static String getCallPhone() {
        // CFD has its own support number; every other area shares the default one.
        switch (getCurrentEnum()) {
            case CFD:
                return "0000-0000001";
            default:
                return "400-000-0000";
        }
    }

    // 获取appName. 本地、push
    public static String getAppShortName() {
        return getCurrentEnum().getNameValue();
    }

    /**
     * 用户是否可以修改个人信息
     *
     * @return
     */
    public static boolean canModifyPersonInfo() {
        return isLandingLogin();
    }

    /**
     * 获取个推的pversion。
     *
     * @return
     */
    public static String getAppGetuiPversion() {
        // Maps each area to a lowercase pversion tag; XIN_JIANG_OA uses "xjoa", and unlisted
        // areas, LANDING included, fall back to "landing".
        switch (getCurrentEnum()) {
            case XIZANG:
                return "xizang";
            case TONGLIANG:
                return "tongliang";
            case CFD:
                return "cfd";
            case WPTALK:
                return "wptalk";
            case WLMQ:
                return "wlmq";
            case XIN_JIANG_OA:
                return "xjoa";
            default:
                return "landing";
        }
    }

    /**
     * 是否启用上传
     *
     * @return
     */
    public static boolean uploadEnable() {
        // Upload is on for XIZANG, TONGLIANG, LANDING and WPTALK; CFD, WLMQ, XIN_JIANG_OA and any
        // other area get false.
        switch (getCurrentEnum()) {
            case XIZANG:
            case TONGLIANG:
            case LANDING:
            case WPTALK:
                return true;
            default:
                return false;
        }
    }

    /**
     * 主页面默认背景
     *
     * @param context
     * @return
     */
    public static int getMainBackground(Context context) {
        // Like getLogo, this and the two methods below look up welcome_, bg_login_ and about_
        // drawables by name, and each returns 0 when the area's resource is absent.
        return context.getResources().getIdentifier(MAIN_BG_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    /**
     * 登录页面背景
     *
     * @param context
     * @return
     */
    public static int getLoginBackground(Context context) {
        return context.getResources().getIdentifier(LOGIN_BG_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    /**
     * 关于界面logo
     *
     * @param context
     * @return
     */
    public static int getAboutLogo(Context context) {
        return context.getResources().getIdentifier(ABOUT_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    public static String getWxMerchantId(Context context) {
        // These values come straight from string resources, so they vary only with the packaged
        // resources, not with the area enum.
        return context.getResources().getString(R.string.wxMerchantId);
    }

    public static String getQQAppId(Context context) {
        return context.getResources().getString(R.string.qqId);
    }

    /**
     * 获取某些text添加url的
     */
    public static Map<String, String> getTextUrlMap() {
        // A new map is built on every call, keyed by the two bracketed agreement titles, so
        // callers can match that text and link it to the protocol or privacy URL.
        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("《用户服务协议》", AreaPackageConfig.getProtocolUrl());
        urlMap.put("《隐私政策》", AreaPackageConfig.getSecretUrl());
        return urlMap;
    }

    /**
     * 地图类型
     *
     * @return
     */
    public static int getMapType() {
        // XIN_JIANG_OA alone returns 1; all other areas, whether listed or default, return 6.
        switch (getCurrentEnum()) {
            case CFD:
            case TONGLIANG:
            case XIZANG:
                return 6;
            case XIN_JIANG_OA:
                return 1;
            default:
                return 6;
        }
    }

    public static String getMapCode() {
        return "wptalk";
    }

    public static boolean showMeet() {
        switch (getCurrentEnum()) {
            case XIN_JIANG_OA:
                return false;
            default:
                return false;
        }
    }
}
