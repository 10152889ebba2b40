/*
 * Small Context lookups: whether a network connection is active, and the installed package info of
 * another app.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ContextUtils {

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device is treated as offline when the connectivity service is unavailable.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only an active network that is already connected counts; one that is still connecting
        // gives false.
        return info != null && info.isConnected();
    }

    /**
     * 已安装应用的包信息，未安装时为null
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 requests basic package info only. A missing package is turned into null
            // instead of an exception.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
