/*
 * Reports whether the device manufacturer is Xiaomi, ignoring letter case.
 */
package com.selmelia.jyt.tool.utils;

import android.os.Build;

public class DeviceUtil
{
    public final static String TAG = "DeviceUtil";
    public static boolean isMiui()
    {
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }

}
