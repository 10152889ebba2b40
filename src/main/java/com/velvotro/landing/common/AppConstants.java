/*
 * Mutable process-wide values filled in at startup. Until they are assigned, the strings are null
 * and the numbers are 0.
 */
package com.velvotro.landing.common;

/**
 * 启动时确定的全局值
 */
public class AppConstants {

    public static String appVersion;

    /**
     * 网络类型（数字字符串）
     */
    public static String netType;

    public static int screenWidth;

    public static int screenHeight;

    /**
     * 字体缩放因子
     */
    public static float scaledDensity;

    /**
     * 状态栏高度（px）
     */
    public static int StatusBarHeight;
}
