/*
 * Holds one content channel row as ChannelDao maps it. MSG_CHANNEL_CODE marks the message channel,
 * which ChannelDao leaves out when collecting app-notice channels.
 */
package com.selmelia.jyt.sdk.entity;

/**
 * 内容频道，表 content_channel 的一行
 */
public class ContentChannel {

    /**
     * 消息频道的编码：聊天消息本身的频道，不作为应用通知
     */
    public static final int MSG_CHANNEL_CODE = 1;

    private long channelId;

    private int channelCode;

    private String channelName;

    private String channelIcon;

    /**
     * ChannelDao turns this into text to key its map, so 42 becomes "42".
     */
    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public int getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(int channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelIcon() {
        return channelIcon;
    }

    public void setChannelIcon(String channelIcon) {
        this.channelIcon = channelIcon;
    }
}
