/*
 * Holds the signed-in user: business and chat ids, token, display name and avatar, plus the
 * regional service addresses. It is Serializable. ApplicationConfigHelper stores it as JSON
 * through its getters and setters and restores it as the last login.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;

/**
 * 当前登录用户
 */
public class LoginedUser implements Serializable {

    /**
     * 业务用户id
     */
    private String appUserId;

    /**
     * 聊天SDK的用户id
     */
    private String jytUserId;

    private String token;

    private String nickName;

    private String headIcon;

    /**
     * 用户所在地区的服务地址
     */
    private WebsiteConfig websiteConfig;

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    /**
     * The same kind of id that MsgSessionDao and NoticeDB take as jytUserId to pick a user's
     * sessions and settings file.
     */
    public String getJytUserId() {
        return jytUserId;
    }

    public void setJytUserId(String jytUserId) {
        this.jytUserId = jytUserId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    /**
     * The nested WebsiteConfig is Serializable too, so the whole user can be serialized. It is
     * null when no config was set.
     */
    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    public void setWebsiteConfig(WebsiteConfig websiteConfig) {
        this.websiteConfig = websiteConfig;
    }
}
