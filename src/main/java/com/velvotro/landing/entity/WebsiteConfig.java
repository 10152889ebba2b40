/*
 * One region's service addresses, keyed by area type and region and mapped from website_config by
 * WebsiteConfigDaoAdapter. It is Serializable so it can travel inside a LoginedUser.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 一个地区（areaType + region）的服务地址，表 website_config 的一行
 */
public class WebsiteConfig implements Serializable {

    /**
     * areaType and region together identify a row, and WebsiteConfigDaoAdapter matches on both.
     */
    private String areaType;

    private String region;

    /**
     * 业务接口地址，不以"/"结尾
     */
    private String mpUrl;

    /**
     * 开放接口地址
     */
    private String openApiUrl;

    /**
     * 音视频会议服务地址
     */
    private String voipUrl;

    public String getAreaType() {
        return areaType;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Since mpUrl has no trailing slash, any path appended to it must begin with "/", as in mpUrl
     * + "/path".
     */
    public String getMpUrl() {
        return mpUrl;
    }

    public void setMpUrl(String mpUrl) {
        this.mpUrl = mpUrl;
    }

    public String getOpenApiUrl() {
        return openApiUrl;
    }

    public void setOpenApiUrl(String openApiUrl) {
        this.openApiUrl = openApiUrl;
    }

    public String getVoipUrl() {
        return voipUrl;
    }

    public void setVoipUrl(String voipUrl) {
        this.voipUrl = voipUrl;
    }
}
