/*
 * Holds a process-wide debug switch. It also saves the last signed-in user as JSON in shared
 * preferences and restores it on demand.
 */
package com.velvotro.landing.helper;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.entity.LoginedUser;

/**
 * 应用配置：调试开关、最后登录的用户
 */
public class ApplicationConfigHelper {

    private static final String LAST_LOGIN_USER = "last_login_user";

    /**
     * Static and false until setProperties runs, and it resets on every process start.
     */
    private static boolean allowD;

    /**
     * 设置调试开关（日志、SQL输出）
     */
    public static void setProperties(boolean isDebugOpen) {
        allowD = isDebugOpen;
    }

    public static boolean isAllowD() {
        return allowD;
    }

    /**
     * 保存最后登录的用户
     */
    public static void setLastLoginUserInfo(LoginedUser loginedUser) {
        // The whole user, including its WebsiteConfig, is stored as one JSON string and
        // overwritten on each call.
        PreferenceModel.instance(AppApplication.getContext()).putString(LAST_LOGIN_USER, JSON.toJSONString(loginedUser));
    }

    /**
     * 最后登录的用户，没有时为null
     */
    public static LoginedUser getLastLoginUserInfo() {
        String json = PreferenceModel.instance(AppApplication.getContext()).getString(LAST_LOGIN_USER, "");
        // When nothing was saved, the default comes back and the method yields null. Otherwise
        // fastjson builds a new LoginedUser through its setters.
        return Validators.isEmpty(json) ? null : JSON.parseObject(json, LoginedUser.class);
    }
}
