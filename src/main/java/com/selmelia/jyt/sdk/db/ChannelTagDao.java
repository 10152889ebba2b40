/*
 * Lists one user's tags for one channel from the channel_tag table, mapping each row to a
 * ContentTag.
 */
package com.selmelia.jyt.sdk.db;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.jyt.sdk.entity.ContentTag;

import java.util.List;

/**
 * 频道的标签，表 channel_tag
 */
public class ChannelTagDao extends BasicDao2 {

    /**
     * @param orderByCode 为true时按标签编码排序
     */
    public List<ContentTag> getTagsByCid(String jytId, long channelId, boolean orderByCode) {
        // ORDER BY is appended only when orderByCode is true; without it the row order is whatever
        // SQLite returns. The channel id is bound as text, so 42 is sent as "42".
        return query("SELECT * FROM channel_tag WHERE jyt_id = ? AND channel_id = ?" + (orderByCode ? " ORDER BY tag_code" : ""),
                new String[]{jytId, String.valueOf(channelId)}, (cursor, rowNum) -> {
                    ContentTag tag = new ContentTag();
                    tag.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
                    tag.setTagCode(cursor.getString(cursor.getColumnIndex("tag_code")));
                    tag.setTagName(cursor.getString(cursor.getColumnIndex("tag_name")));
                    return tag;
                });
    }
}
