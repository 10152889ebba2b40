/*
 * Maps the location SDK's integer location type to a constant with a Chinese description.
 * getLocationTypeEnum looks the number up and falls back to UNKNOWN.
 */
package com.velvotro.landing.enums;

/**
 * 高德定位结果的来源（AMapLocation.getLocationType()）
 */
public enum LocationTypeEnum {

    UNKNOWN(0, "未知定位类型"),
    GPS(1, "GPS定位结果"),
    SAME_REQ(2, "前次定位结果"),
    FAST(3, "快速定位结果"),
    FIX_CACHE(4, "缓存定位结果"),
    WIFI(5, "Wifi定位结果"),
    CELL(6, "基站定位结果"),
    AMAP(7, "高德定位结果"),
    OFFLINE(8, "离线定位结果"),
    LAST_LOCATION_CACHE(9, "最后位置缓存"),
    /**
     * Code 10 has no constant, so getLocationTypeEnum(10) returns UNKNOWN.
     */
    COARSE_LOCATION(11, "模糊定位结果"),
    NETWORK(12, "网络定位结果");

    private final int value;
    private final String name;

    LocationTypeEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the description, not the constant's identifier. Use name() to get the identifier.
     */
    public String getName() {
        return name;
    }

    /**
     * 未知的类型返回UNKNOWN，不会为null
     */
    public static LocationTypeEnum getLocationTypeEnum(int locationType) {
        // A linear scan over the twelve constants. For example, 5 returns WIFI, while -1 or 13
        // fall through to UNKNOWN.
        for (LocationTypeEnum type : values()) {
            if (type.value == locationType) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
