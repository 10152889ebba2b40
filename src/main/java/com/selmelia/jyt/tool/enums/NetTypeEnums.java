/*
 * Numbered network types. valueOf(int) scans the constants for a matching number and falls back to
 * OTHER, so 0 maps to NONE and 7 maps to OTHER.
 */
package com.selmelia.jyt.tool.enums;

/**
 * 网络类型，编号与NetWorkUtils.getNetType相同
 */
public enum NetTypeEnums {

    NONE(0, "无网络"),
    WIFI(1, "wifi"),
    MOBILE(2, "移动网络"),
    OTHER(3, "其他网络");

    private final int value;

    private final String netName;

    NetTypeEnums(int value, String netName) {
        this.value = value;
        this.netName = netName;
    }

    public int getValue() {
        return value;
    }

    public String getNetName() {
        return netName;
    }

    /**
     * 未知的编号按OTHER
     */
    public static NetTypeEnums valueOf(int value) {
        // Linear scan over the four constants. This int overload sits beside the enum's own
        // valueOf(String) and does not replace it.
        for (NetTypeEnums type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OTHER;
    }
}
