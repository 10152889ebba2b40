/*
 * One role a user holds in a class: a numeric type, its display text and a student name. All three
 * are set once in the constructor.
 */
package com.velvotro.landing.entity;

/**
 * 用户在班级中的一种身份
 */
public class ClazzType {

    /**
     * 1、2 为老师
     */
    private int type;

    /**
     * 身份文字，如 语文老师、家长
     */
    private String tag;

    private String stuName;

    public ClazzType(int type, String tag, String stuName) {
        this.type = type;
        this.tag = tag;
        this.stuName = stuName;
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }
}
