/*
 * A class with its id and name. The user's roles in it are attached separately through the setter
 * after construction.
 */
package com.velvotro.landing.entity;

import java.util.List;

/**
 * 班级
 */
public class Clazz {

    private String clazzId;

    private String clazzName;

    /**
     * 该用户在本班的身份，每条clazz_member记录一条
     */
    private List<ClazzType> clazzTypeList;

    /**
     * clazzTypeList stays null until setClazzTypeList is called, so readers must allow for null.
     */
    public Clazz(String clazzId, String clazzName) {
        this.clazzId = clazzId;
        this.clazzName = clazzName;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public List<ClazzType> getClazzTypeList() {
        return clazzTypeList;
    }

    public void setClazzTypeList(List<ClazzType> clazzTypeList) {
        this.clazzTypeList = clazzTypeList;
    }
}
