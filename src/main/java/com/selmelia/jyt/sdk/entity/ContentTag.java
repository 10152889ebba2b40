/*
 * Holds one channel tag row as ChannelTagDao maps it from channel_id, tag_code and tag_name. The
 * setters do no checks.
 */
package com.selmelia.jyt.sdk.entity;

/**
 * 频道下的标签，表 channel_tag 的一行
 */
public class ContentTag {

    private long channelId;

    private String tagCode;

    private String tagName;

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    /**
     * This is also the sort key when getTagsByCid orders by code, compared in the form stored in
     * the table.
     */
    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
