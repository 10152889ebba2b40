/*
 * Carries one meeting message to be forwarded. The constructor takes all eleven values at once and
 * the class has only getters, so changing a value means building a new object. Because it is
 * Serializable, it can travel as an Intent or Bundle extra. Every field is a String, int or long,
 * and each of these can be serialized.
 */
package com.selmelia.jyt.sdk.entity;

import java.io.Serializable;

/**
 * 一条消息（转发用）
 */
public class MsgDetail implements Serializable {

    /**
     * 消息id
     */
    private String id;

    /**
     * 消息唯一id
     */
    private String msgId;

    /**
     * 消息类型 MsgType
     */
    private int msgType;

    /**
     * 内容（会议名称）
     */
    private String content;

    /**
     * 发送时间
     */
    private long sendTime;

    /**
     * 发送状态
     */
    private int sendStatus;

    /**
     * 会议id
     */
    private String conferencingId;

    /**
     * 主持人id
     */
    private String hostId;

    /**
     * 主持人名称
     */
    private String hostName;

    /**
     * 会议组id
     */
    private String meetGroupId;

    /**
     * 房间号
     */
    private String roomNo;

    /**
     * Arguments go straight into the fields in the order listed, with no checks. Several are
     * adjacent Strings, so swapping, for example, hostId and hostName still compiles.
     */
    public MsgDetail(String id, String msgId, int msgType, String content, long sendTime, int sendStatus, String conferencingId, String hostId, String hostName, String meetGroupId, String roomNo) {
        this.id = id;
        this.msgId = msgId;
        this.msgType = msgType;
        this.content = content;
        this.sendTime = sendTime;
        this.sendStatus = sendStatus;
        this.conferencingId = conferencingId;
        this.hostId = hostId;
        this.hostName = hostName;
        this.meetGroupId = meetGroupId;
        this.roomNo = roomNo;
    }

    public String getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Holds a MsgType value as its int, for example 9 for MEET.
     */
    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public String getConferencingId() {
        return conferencingId;
    }

    public String getHostId() {
        return hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public String getMeetGroupId() {
        return meetGroupId;
    }

    public String getRoomNo() {
        return roomNo;
    }
}
