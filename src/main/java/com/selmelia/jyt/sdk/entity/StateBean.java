/*
 * Holds one user's id and whether that user is online. A new instance is offline with a null id
 * until it is set.
 */
package com.selmelia.jyt.sdk.entity;

/**
 * 用户的在线状态
 */
public class StateBean {

    private String userId;

    /**
     * 是否在线
     */
    private boolean online;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
