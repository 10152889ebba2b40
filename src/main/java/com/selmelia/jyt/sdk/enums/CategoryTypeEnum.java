/*
 * Chat-list categories, each with the int code stored in chat_category.category_type. These codes,
 * not the ordinals, are what get saved.
 */
package com.selmelia.jyt.sdk.enums;

/**
 * 会话类型
 */
public enum CategoryTypeEnum {

    SINGLE(1),
    GROUP(2),
    /**
     * 应用通知（内容频道）
     */
    APP_NOTICE(3);

    private final int value;

    CategoryTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
