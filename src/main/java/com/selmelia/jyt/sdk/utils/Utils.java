package com.selmelia.jyt.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * SDK的通用工具
 */
public class Utils {

    /**
     * 该类名的服务是否在运行
     */
    public static boolean isRunningService(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }
}
