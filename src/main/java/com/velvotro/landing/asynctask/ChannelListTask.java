/*
 * Wraps the SDK channel request for one user and turns its callbacks into the app's Results and
 * CommonCallback types. On success it ignores the SDK result's object and reads that user's rows
 * from the local content_channel table instead. On failure it passes the SDK message and object
 * through unchanged.
 */
package com.velvotro.landing.asynctask;

import android.content.Context;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.jyt.sdk.entity.ContentChannel;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.CommonCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的内容频道列表
 */
public class ChannelListTask {

    /**
     * 从服务器取用户的频道（由SDK的ChannelListTask获取并替换本地保存的频道）；成功时Results的对象为
     * 该用户保存的List&lt;ContentChannel&gt;，回调在主线程
     *
     * @param isShowProgressDialog 是否显示等待圆圈
     * @param saveLocal            保存到本地（SDK总是保存，唯一的调用方传true）
     */
    public static void getChannelList(Context context, boolean isShowProgressDialog, boolean saveLocal,
                                      LoginedUser loginedUser, final CommonCallback callback) {
        // loginedUser must be non-null. Its id is read once and reused for the local query.
        final String jytUserId = loginedUser.getJytUserId();
        com.selmelia.jyt.sdk.asynctask.ChannelListTask.getChannelList(context, isShowProgressDialog, jytUserId,
                new com.selmelia.jyt.tool.interfaces.CommonCallback() {
                    @Override
                    public void onSuccess(com.selmelia.jyt.tool.entity.Results results) {
                        callback.onSuccess(new Results(true, results.getMessage(), getSavedChannels(jytUserId)));
                    }

                    @Override
                    public void onFailed(com.selmelia.jyt.tool.entity.Results results) {
                        callback.onFailed(new Results(false, results.getMessage(), results.getObject()));
                    }
                });
    }

    /**
     * Maps channel id, code, name and icon from each row. It returns an empty list, never null,
     * when the user has no rows. getColumnIndexOrThrow throws if a column is missing, and the
     * finally block still closes the cursor.
     */
    private static List<ContentChannel> getSavedChannels(String jytUserId) {
        List<ContentChannel> channels = new ArrayList<>();
        // The user id is bound as a query argument rather than put into the SQL text.
        Cursor cursor = DBHelper.getDatabase().rawQuery("SELECT * FROM content_channel WHERE jyt_id = ?", new String[]{jytUserId});
        try {
            while (cursor.moveToNext()) {
                ContentChannel channel = new ContentChannel();
                channel.setChannelId(cursor.getLong(cursor.getColumnIndexOrThrow("channel_id")));
                channel.setChannelCode(cursor.getInt(cursor.getColumnIndexOrThrow("channel_code")));
                channel.setChannelName(cursor.getString(cursor.getColumnIndexOrThrow("channel_name")));
                channel.setChannelIcon(cursor.getString(cursor.getColumnIndexOrThrow("channel_icon")));
                channels.add(channel);
            }
        } finally {
            cursor.close();
        }
        return channels;
    }
}
