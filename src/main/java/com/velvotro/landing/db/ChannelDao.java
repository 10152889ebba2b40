/*
 * Adds to the SDK channel DAO a lookup by channel code for one user, reusing the inherited
 * channelMulti row mapper.
 */
package com.velvotro.landing.db;

import com.selmelia.jyt.sdk.entity.ContentChannel;

import java.util.List;

/**
 * 用户的内容频道，表 content_channel
 */
public class ChannelDao extends com.selmelia.jyt.sdk.db.ChannelDao {

    /**
     * 该编码的频道，没有时为null
     */
    public ContentChannel getChannelByCode(String jytUserId, int channelCode) {
        // The code is bound as a string. If several rows match, the first row is returned.
        List<ContentChannel> channels = query("SELECT * FROM content_channel WHERE jyt_id = ? AND channel_code = ?",
                new String[]{jytUserId, String.valueOf(channelCode)}, channelMulti);
        return channels.isEmpty() ? null : channels.get(0);
    }
}
