/*
 * Handles dismissing a group. A confirm dialog serves the UI, then an HTTP call goes to the open
 * API, and its success path deletes the local chat-list row and broadcasts a refresh. The delete
 * runs only in the success callback, so a failed request leaves the row in place and shows the
 * server message as a toast.
 */
package com.selmelia.jyt.sdk.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selmelia.jyt.sdk.common.Constants;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.enums.CategoryTypeEnum;
import com.selmelia.jyt.sdk.enums.ChatTypeEnum;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群相关操作
 */
public class GroupHelper {

    private static final String TAG = GroupHelper.class.getSimpleName();

    /**
     * 解散群的确认框，点击“确定”时回调onConfirm
     */
    public static AlertDialog createDismissDialog(Context context, DialogInterface.OnClickListener onConfirm) {
        // show() both builds and displays the dialog, so the returned dialog is already on screen.
        // The "取消" button has no listener and only dismisses it.
        return new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确定要解散该群吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", onConfirm)
                .show();
    }

    /**
     * 请求服务器解散群，成功后删除本地会话并刷新会话列表
     */
    public static void dealDismissGroup(final Context context, final String jytId, final String chatId, int chatType,
                                        String tagCode, long channelId, boolean isForbid) {
        // Any chatType other than ChatTypeEnum.GROUP's value maps to the single category: 2 gives
        // 2, and 1 or anything else gives 1.
        final int categoryType = chatType == ChatTypeEnum.GROUP.getValue() ? CategoryTypeEnum.GROUP.getValue() : CategoryTypeEnum.SINGLE.getValue();
        // The false argument is the showProgress flag, as in JytUserHelper, so no progress
        // indicator is shown.
        BaseHttpTask task = new BaseHttpTask(context, false, 2);
        task.setAsyncTaskSuccessCallback(results -> {
            LogUtils.debug(TAG, "解散群成功：" + chatId);
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[]{jytId, chatId, String.valueOf(categoryType)});
            // Removes the row matching this user, chat id and category type, whatever its
            // is_delete value.
            DBManager.getChatCategoryDao().deleteAppNoticeCategoryList(jytId, rows);
            // 不带chatId，会话列表整体重新加载
            Intent intent = new Intent(Constants.CHAT_CATEGORY_REFRESH);
            intent.putExtra("chatId", "");
            context.sendBroadcast(intent);
        });
        task.setAsyncTaskFailCallback(results -> ToastUtils.displayTextShort(0, results.getMessage()));
        Map<String, Object> params = new HashMap<>();
        params.put("jytUserId", jytId);
        params.put("groupId", chatId);
        // The request runs asynchronously, so this method returns before either callback runs.
        task.execute(new Params(JytEnvConfigs.getInstance().getOpenApi() + "/api/group/dismissGroup.htm"), new Params(params));
    }
}
