package com.selmelia.jyt.sdk.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.JytApplication;

/**
 * 通知
 */
public class NotificationUtils {

    /**
     * 消息服务前台通知的渠道（MsgClientService.getNotification）
     */
    public static final String MSG_CLIENT_SERVICE_CHANNEL_ID = "msgClientServiceId";

    /**
     * 创建消息服务的通知渠道（已存在时不变），须在MsgClientService启动前完成
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || manager.getNotificationChannel(MSG_CLIENT_SERVICE_CHANNEL_ID) != null) {
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(MSG_CLIENT_SERVICE_CHANNEL_ID, "消息服务",
                NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * 清除应用的聊天通知（前台服务的通知不受影响），并确保消息服务的通知渠道存在
     */
    public static void cancelAllNotification() {
        Context context = JytApplication.getContext();
        if (context == null) {
            return;
        }
        createNotificationChannel(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * 应用能否发通知；channelId不为空时还要求该渠道未被关闭
     */
    public static boolean isNotificationEnabled(Context context, String channelId) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        if (Validators.isEmpty(channelId) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager == null ? null : manager.getNotificationChannel(channelId);
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * 打开系统的通知设置页
     *
     * @param newTask 是否在新任务中打开（非Activity的Context总是新任务）
     */
    public static void goToSetting(Context context, boolean newTask) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
