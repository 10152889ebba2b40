/*
 * Message types with the int codes held in MsgDetail.msgType; MEET is 9.
 */
package com.selmelia.jyt.sdk.enums;

/**
 * 消息类型
 */
public enum MsgType {

    /**
     * 视频会议
     */
    MEET(9);

    private final int value;

    MsgType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
