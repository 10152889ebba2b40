/*
 * Chat kinds with int codes. GroupHelper maps GROUP to CategoryTypeEnum.GROUP and any other value
 * to SINGLE.
 */
package com.selmelia.jyt.sdk.enums;

/**
 * 聊天类型
 */
public enum ChatTypeEnum {

    SINGLE(1),
    GROUP(2);

    private final int value;

    ChatTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
