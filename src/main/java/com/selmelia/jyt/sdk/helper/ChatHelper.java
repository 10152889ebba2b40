/*
 * Opens the chat screen and starts or stops two timer services for the host app. Every chat entry
 * point ends in openChat, which adds the chat id, chat type and title on top of any extras from
 * the caller. A single chat first goes through JytUserHelper, which turns a business user id into
 * a chat user id over HTTP. needDeleteChatCategory checks an app-notice row against the user's
 * current channels. The service methods fall back to the application Context when none is given.
 */
package com.selmelia.jyt.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.sdk.enums.CategoryTypeEnum;
import com.selmelia.jyt.sdk.service.UserStateTimerService;
import com.selmelia.jyt.sdk.service.chat.ChatUnreadTimerService;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;

/**
 * 会话相关的跳转
 */
public class ChatHelper {

    private static final String TAG = "ChatHelper";

    /**
     * 单聊类型
     */
    public static final int SINGLE_CHAT = 1;

    /**
     * 群聊类型
     */
    public static final int GROUP_CHAT = 2;

    /**
     * 通过业务用户id打开单聊：先换成聊天用户id
     */
    public static void jumpSingleChatByAppUserId(Context context, String curJytUserId, String appUserId, String userName,
                                                 String userAvatar, String mapType, Bundle extras) {
        // The lookup is asynchronous, so the chat opens only after it succeeds, using the same
        // context that was passed in.
        JytUserHelper.getJytUserId(context, false, mapType, appUserId, new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                // The result object is the chat user id String, as produced by JytUserHelper's
                // data callback.
                openChat(context, (String) results.getObject(), SINGLE_CHAT, userName, extras);
            }

            @Override
            public void onFailed(Results results) {
                // On failure only a short toast with the server message is shown, and no chat
                // opens.
                ToastUtils.displayTextShort(0, results.getMessage());
            }
        });
    }

    /**
     * 通过业务群组id打开群聊
     */
    public static void jumpGroupChatByAppGroupId(Context context, String curJytUserId, int groupType, int apGroupType,
                                                 String apGroupId, String groupName, String groupAvatar, String mapType,
                                                 Bundle extras) {
        // The business group id is used directly as the chat id, with no lookup.
        openChat(context, apGroupId, GROUP_CHAT, groupName, extras);
    }

    /**
     * 打开消息页面（如“叮一下”）
     *
     * @param msgType   消息类型，0 为全部
     * @param channelId 频道id，0 为不限
     */
    public static void jumpMessagePage(Context context, int msgType, long channelId, String title) {
        Bundle extras = new Bundle();
        extras.putInt("msgType", msgType);
        extras.putLong("channelId", channelId);
        // The CHAT_ID extra is null here; msgType and channelId are carried in the extras instead.
        openChat(context, null, GROUP_CHAT, title, extras);
    }

    /**
     * 列表中是否不再显示该会话：频道已不属于该用户的应用通知
     */
    public static boolean needDeleteChatCategory(String jytId, ChatCategory chatCategory) {
        // Queries the channel table on every call. For example, an app-notice row with id "42"
        // returns true when channel 42 is not among the user's non-message channels. Other
        // category types always return false.
        return chatCategory.getCategoryType() == CategoryTypeEnum.APP_NOTICE.getValue()
                && !DBManager.getChannelDao().getChannelExcludeMsgChannel(jytId).containsKey(chatCategory.getId());
    }

    /**
     * 启动未读数统计服务；context为null时用应用的Context
     */
    public static void startChatUnreadTimerService(Context context) {
        Context ctx = context != null ? context : JytApplication.getContext();
        // If neither the given Context nor the application Context is available, nothing is
        // started.
        if (ctx == null) {
            return;
        }
        // A failure is logged and swallowed, so callers cannot tell whether the service started.
        try {
            ctx.startService(new Intent(ctx, ChatUnreadTimerService.class));
        } catch (Exception e) {
            // 后台时不允许启动服务
            LogUtils.error(TAG, e);
        }
    }

    public static void stopChatUnreadTimerService(Context context) {
        stopService(context, ChatUnreadTimerService.class);
    }

    public static void stopUserStateTimerService(Context context) {
        stopService(context, UserStateTimerService.class);
    }

    /**
     * Uses the same Context fallback as startChatUnreadTimerService. Stopping a service that is
     * not running has no effect.
     */
    private static void stopService(Context context, Class<?> service) {
        Context ctx = context != null ? context : JytApplication.getContext();
        if (ctx == null) {
            return;
        }
        ctx.stopService(new Intent(ctx, service));
    }

    private static void openChat(Context context, String chatId, int chatType, String title, Bundle extras) {
        Intent intent = new Intent(context, JytChatActivity.class);
        if (extras != null) {
            // The caller's extras go in first, so the CHAT_ID, CHAT_TYPE and TITLE set next
            // overwrite any keys of the same name.
            intent.putExtras(extras);
        }
        intent.putExtra(JytChatActivity.CHAT_ID, chatId);
        intent.putExtra(JytChatActivity.CHAT_TYPE, chatType);
        intent.putExtra(JytChatActivity.TITLE, title);
        // A Context that is not an Activity, such as the application Context, cannot start an
        // Activity without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
