/*
 * One message-tab session as read from msg_session: id, type, title, icon, latest content, unread
 * count and last update time. MsgSessionDao fills it row by row through the setters.
 */
package com.velvotro.landing.entity;

import java.util.Date;

/**
 * 消息Tab的一个会话，表 msg_session 的一行
 */
public class MsgSession {

    /**
     * 会话id
     */
    private long sessionId;

    /**
     * 会话类型，0 为无类型
     */
    private int sessionType;

    /**
     * 标题
     */
    private String title;

    /**
     * 图标
     */
    private String icon;

    /**
     * 最后一条内容
     */
    private String content;

    /**
     * 未读数
     */
    private int unreadNum;

    /**
     * 最后更新时间
     */
    private Date modifyTime;

    /**
     * sessionId is a long, but MsgSessionDao binds it as its decimal string in queries.
     */
    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Compare with SessionTypeEnum values such as CHAT_ASSISTANT (2). A value of 0 is the untyped
     * case.
     */
    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    /**
     * This is null when the row's modify_time is NULL, so callers must check it before formatting
     * or sorting by it.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
