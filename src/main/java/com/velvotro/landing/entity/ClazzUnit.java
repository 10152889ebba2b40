/*
 * Pairs a unit's name with its classes for display. Both values are fixed by the constructor, and
 * the list is kept as passed, not copied.
 */
package com.velvotro.landing.entity;

import java.util.List;

/**
 * 我的班级：单位名称及其下的班级
 */
public class ClazzUnit {

    private String unitName;

    private List<Clazz> clazzList;

    public ClazzUnit(String unitName, List<Clazz> clazzList) {
        this.unitName = unitName;
        this.clazzList = clazzList;
    }

    public String getUnitName() {
        return unitName;
    }

    public List<Clazz> getClazzList() {
        return clazzList;
    }
}
