/*
 * Detects the Harmony OS by reflection and reads its version from system properties. Both methods
 * return false or "" whenever the needed class, method or property is missing, as on other Android
 * builds.
 */
package com.velvotro.landing.utils;

import java.lang.reflect.Method;

/**
 * 鸿蒙系统判断
 */
public class HarmonyUtils {

    /**
     * 是否鸿蒙系统：系统中有com.huawei.system.BuildEx且其getOsBrand()为harmony
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // Method.invoke ignores its receiver argument when getOsBrand is static. Any other
            // failure in the lookup or call falls through to the catch.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equalsIgnoreCase(String.valueOf(osBrand));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 鸿蒙版本号（如"3.0.0"），没有时为空串
     */
    public static String getHarmonyVersion() {
        return getSystemProperty("hw_sc.build.platform.version");
    }

    /**
     * android.os.SystemProperties.get(key)，读不到时为空串
     */
    static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The two-argument get supplies "" as the default for an unset key. The receiver is
            // null because the method is static.
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
