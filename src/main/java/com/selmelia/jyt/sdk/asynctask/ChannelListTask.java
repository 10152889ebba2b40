/*
 * Downloads one user's content channels and stores them in the local database. getChannelList
 * posts the request through BaseHttpTask; its data callback hands the "channels" array to
 * saveChannels, and the success and fail callbacks are forwarded to callback. saveChannels swaps
 * the user's old rows for the new ones in a single transaction.
 */
package com.selmelia.jyt.sdk.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.velvotro.landing.entity.Params;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户的内容频道，保存到本地（content_channel、channel_tag，替换该用户原有的）
 */
public class ChannelListTask {

    /**
     * 成功时Results的对象为频道数；回调在主线程
     *
     * @param context 可为null
     */
    public static void getChannelList(Context context, boolean showProgress, final String jytId, final CommonCallback callback) {
        Context ctx = context != null ? context : JytApplication.getContext();
        // With a null context the progress flag is always false, so a progress indicator is
        // requested only when the caller passed a context.
        BaseHttpTask task = new BaseHttpTask(ctx, showProgress && context != null, 2);
        task.setAsyncTaskDataCallback(json -> saveChannels(jytId, json.getJSONArray("channels")));
        task.setAsyncTaskSuccessCallback(callback::onSuccess);
        task.setAsyncTaskFailCallback(callback::onFailed);
        Map<String, Object> params = new HashMap<>();
        params.put("jytUserId", jytId);
        task.execute(new Params(JytEnvConfigs.getInstance().getOpenApi() + "/api/channel/getChannelList.htm"), new Params(params));
    }

    private static int saveChannels(String jytId, JSONArray channels) {
        SQLiteDatabase db = DBHelper.getDatabase();
        db.beginTransaction();
        try {
            // Deleting and inserting in one transaction leaves the tables holding either the old
            // set or the new one; if parsing or an insert throws, endTransaction rolls back and
            // the old rows stay.
            db.delete("content_channel", "jyt_id = ?", new String[]{jytId});
            db.delete("channel_tag", "jyt_id = ?", new String[]{jytId});
            // A missing or null "channels" array counts as 0, which still deletes the user's
            // channels and commits.
            int size = channels == null ? 0 : channels.size();
            for (int i = 0; i < size; i++) {
                JSONObject channel = channels.getJSONObject(i);
                // fastjson's getLongValue and getIntValue return 0 for a missing key, so such a
                // channel is stored with id or code 0.
                long channelId = channel.getLongValue("channelId");
                ContentValues values = new ContentValues();
                values.put("jyt_id", jytId);
                values.put("channel_id", channelId);
                values.put("channel_code", channel.getIntValue("channelCode"));
                values.put("channel_name", channel.getString("channelName"));
                values.put("channel_icon", channel.getString("channelIcon"));
                // A row that clashes with an existing one on a unique constraint replaces it
                // rather than failing the batch.
                db.insertWithOnConflict("content_channel", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                JSONArray tags = channel.getJSONArray("tags");
                for (int j = 0; tags != null && j < tags.size(); j++) {
                    JSONObject tag = tags.getJSONObject(j);
                    ContentValues tagValues = new ContentValues();
                    tagValues.put("jyt_id", jytId);
                    // Tags are tied to their channel by channelId and to the user by jyt_id, the
                    // same keys the delete above clears.
                    tagValues.put("channel_id", channelId);
                    tagValues.put("tag_code", tag.getString("tagCode"));
                    tagValues.put("tag_name", tag.getString("tagName"));
                    db.insertWithOnConflict("channel_tag", null, tagValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
            return size;
        } finally {
            db.endTransaction();
        }
    }
}
