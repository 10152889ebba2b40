/*
 * Registers a broadcast receiver for a single action, and unregisters it while tolerating
 * receivers that were never registered.
 */
package com.velvotro.landing.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 广播接收器的注册与注销（Context.registerReceiver，接收系统广播和sendBroadcast发出的广播）
 */
public class ReceiverUtils {

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        context.registerReceiver(receiver, new IntentFilter(action));
    }

    /**
     * 未注册过的接收器忽略
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered; here
            // it is caught and only logged at debug level.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LogUtils.debug(ReceiverUtils.class.getSimpleName(), "接收器未注册：" + receiver);
        }
    }
}
