package com.velvotro.landing.helper;

/**
 * 应用配置：调试开关
 */
public class ApplicationConfigHelper {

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
}
