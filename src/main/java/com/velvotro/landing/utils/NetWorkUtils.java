/*
 * Reports the connection state as a one-digit string by reading the active network from
 * ConnectivityManager and mapping its type. Any failure to get that state counts as no network.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型
 */
public class NetWorkUtils {

    private static final String NET_NONE = "0";
    private static final String NET_WIFI = "1";
    private static final String NET_MOBILE = "2";
    private static final String NET_OTHER = "3";

    /**
     * 当前网络类型的数字串："0" 无网络，"1" wifi，"2" 移动网络，"3" 其他
     */
    public static String getNetType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager, a null active network and a network that exists but is not connected
            // all return "0".
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NET_NONE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NET_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return NET_MOBILE;
                // Any transport type other than wifi and mobile reports "3".
                default:
                    return NET_OTHER;
            }
        } catch (SecurityException e) {
            return NET_NONE;
        }
    }
}
