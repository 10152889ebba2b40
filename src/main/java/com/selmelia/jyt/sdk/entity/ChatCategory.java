/*
 * Holds one chat-list row. ChatCategoryDao fills every field except noAlert from the table columns
 * by name. ChatHelper reads the category type and id to decide whether an app-notice row should be
 * removed. The getters and setters do no checks, so values such as topTime 0 or an unknown
 * category type pass through exactly as stored.
 */
package com.selmelia.jyt.sdk.entity;

/**
 * 一个会话，表 chat_category 的一行
 */
public class ChatCategory {

    /**
     * 所属用户
     */
    private String jytId;

    /**
     * 会话id：单聊的用户id、群id或应用通知的频道key
     */
    private String id;

    /**
     * 会话类型 CategoryTypeEnum
     */
    private int categoryType;

    /**
     * 频道id
     */
    private long channelId;

    /**
     * 频道编码
     */
    private int channelCode;

    /**
     * 标签："groupChat" 为群聊
     */
    private String tagCode;

    /**
     * 头像
     */
    private String avatar;

    /**
     * 标题
     */
    private String title;

    /**
     * 最后一条消息
     */
    private String content;

    /**
     * 最后消息时间（creation_time）
     */
    private long time;

    /**
     * 未读数
     */
    private int unReadNum;

    /**
     * 置顶时间，0 为未置顶
     */
    private long topTime;

    /**
     * 群类型
     */
    private int groupType;

    /**
     * 是否免打扰（不是表的列）
     */
    private transient boolean noAlert;

    public String getJytId() {
        return jytId;
    }

    public void setJytId(String jytId) {
        this.jytId = jytId;
    }

    /**
     * For app notices, ChatHelper.needDeleteChatCategory compares this with channel ids written as
     * text, for example "42".
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Holds a CategoryTypeEnum value as its int, for example 3 for an app notice.
     */
    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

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

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Read from the creation_time column, and used as the second sort key when listing chats.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    /**
     * Sorted descending before time, so any nonzero value ranks above unpinned rows, which hold 0.
     */
    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /**
     * ChatCategoryDao never sets this, so it is false until a caller sets it after loading.
     */
    public boolean isNoAlert() {
        return noAlert;
    }

    public void setNoAlert(boolean noAlert) {
        this.noAlert = noAlert;
    }
}
