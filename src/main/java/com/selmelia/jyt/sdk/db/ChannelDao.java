/*
 * Reads a user's content channels from the content_channel table, leaving out the message channel,
 * and maps each row to a ContentChannel by column name. The result is keyed by channel id as text,
 * so callers can look up a chat's string id directly.
 */
package com.selmelia.jyt.sdk.db;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.jyt.sdk.entity.ContentChannel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户的内容频道，表 content_channel
 */
public class ChannelDao extends BasicDao2 {

    /**
     * Reads columns by name, so any query using this mapper must return all four columns.
     */
    protected final MultiRowMapper<ContentChannel> channelMulti = (cursor, rowNum) -> {
        ContentChannel channel = new ContentChannel();
        channel.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
        channel.setChannelCode(cursor.getInt(cursor.getColumnIndex("channel_code")));
        channel.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
        channel.setChannelIcon(cursor.getString(cursor.getColumnIndex("channel_icon")));
        return channel;
    };

    /**
     * 除消息频道外的频道，按频道id（字符串）
     */
    public Map<String, ContentChannel> getChannelExcludeMsgChannel(String jytId) {
        // A LinkedHashMap keeps the rows in query order; if a channel id repeats, the last row
        // wins.
        Map<String, ContentChannel> channels = new LinkedHashMap<>();
        for (ContentChannel channel : query("SELECT * FROM content_channel WHERE jyt_id = ? AND channel_code <> ?",
                new String[]{jytId, String.valueOf(ContentChannel.MSG_CHANNEL_CODE)}, channelMulti)) {
            // The long id becomes text, for example 42 becomes "42", which is what
            // ChatHelper.needDeleteChatCategory matches against a chat id.
            channels.put(String.valueOf(channel.getChannelId()), channel);
        }
        return channels;
    }
}
