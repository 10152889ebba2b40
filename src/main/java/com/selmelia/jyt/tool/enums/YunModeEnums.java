/*
 * Storage backends keyed by the integer the server sends. valueOf(int) never returns null: for
 * example 2 gives TIANYIYUN and 5 gives UNKNOWN, so callers can switch on the result without a
 * null check.
 */
package com.selmelia.jyt.tool.enums;

/**
 * 云存储方式，值与服务器 upYunOption.yunMode 对应
 */
public enum YunModeEnums {

    UNKNOWN(0, "暂不支持"),
    QINIU(1, "七牛云"),
    TIANYIYUN(2, "天翼云"),
    HUAWEIYUN(3, "华为云");

    private final int value;

    private final String description;

    YunModeEnums(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    /**
     * 未知的值返回UNKNOWN，不返回null
     */
    public static YunModeEnums valueOf(int value) {
        for (YunModeEnums mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        // UNKNOWN doubles as the explicit value 0 and as the fallback for any unmatched number.
        return UNKNOWN;
    }
}
