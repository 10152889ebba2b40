/*
 * Holds one cached user as EtohUserDao maps it from user_id, name and head_icon. A user who is not
 * cached comes back from the DAO as null, not as an empty EtohUser.
 */
package com.selmelia.jyt.sdk.entity;

/**
 * 缓存的用户，表 etoh_user 的一行
 */
public class EtohUser {

    private String userId;

    private String name;

    /**
     * 头像地址
     */
    private String headIcon;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }
}
