/*
 * Names the phone's system build by checking vendor system properties in a fixed order, then
 * Build.DISPLAY, and finally falling back to the manufacturer name.
 */
package com.velvotro.landing.utils;

import android.os.Build;

import java.util.Locale;

/**
 * 手机系统（ROM）名称
 */
public class Rom {

    public static String getName() {
        // The order decides the answer when several markers are present: HarmonyOS is checked
        // first. Each property check expects a non-null string and only needs it to be non-empty.
        if (HarmonyUtils.isHarmonyOs()) {
            return "HarmonyOS";
        }
        if (!HarmonyUtils.getSystemProperty("ro.miui.ui.version.name").isEmpty()) {
            return "MIUI";
        }
        if (!HarmonyUtils.getSystemProperty("ro.build.version.emui").isEmpty()) {
            return "EMUI";
        }
        if (!HarmonyUtils.getSystemProperty("ro.build.version.opporom").isEmpty()) {
            return "ColorOS";
        }
        if (!HarmonyUtils.getSystemProperty("ro.vivo.os.version").isEmpty()) {
            return "FuntouchOS";
        }
        if (!HarmonyUtils.getSystemProperty("ro.smartisan.version").isEmpty()) {
            return "Smartisan";
        }
        String display = Build.DISPLAY;
        if (display != null && display.toLowerCase(Locale.ROOT).contains("flyme")) {
            return "Flyme";
        }
        String manufacturer = Build.MANUFACTURER;
        // For example, manufacturer "abc" gives "ABC", while a null or empty value gives
        // "Android".
        return manufacturer == null || manufacturer.isEmpty() ? "Android" : manufacturer.toUpperCase(Locale.ROOT);
    }
}
