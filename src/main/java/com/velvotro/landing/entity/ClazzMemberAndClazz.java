/*
 * Groups one contact with the classes they belong to. The identity and display fields are fixed by
 * the constructor. The class list is attached afterwards through setClazzList.
 */
package com.velvotro.landing.entity;

import java.util.List;

/**
 * 一个联系人及其所在的班级
 */
public class ClazzMemberAndClazz {

    private String unitId;

    private String userId;

    private String appUserId;

    private String headIcon;

    private String name;

    /**
     * Stays null until setClazzList runs. Each Clazz in it may in turn carry the contact's roles
     * in that class.
     */
    private List<Clazz> clazzList;

    /**
     * Arguments are stored in the order unitId, userId, appUserId, headIcon, name. Swapping two of
     * these strings still compiles but mixes up the fields.
     */
    public ClazzMemberAndClazz(String unitId, String userId, String appUserId, String headIcon, String name) {
        this.unitId = unitId;
        this.userId = userId;
        this.appUserId = appUserId;
        this.headIcon = headIcon;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getName() {
        return name;
    }

    public List<Clazz> getClazzList() {
        return clazzList;
    }

    public void setClazzList(List<Clazz> clazzList) {
        this.clazzList = clazzList;
    }
}
