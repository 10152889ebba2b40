/*
 * Holds three avatar image strings, one for each size. All three are fixed by the constructor and
 * never change.
 */
package com.velvotro.landing.entity;

/**
 * 圆形头像的小、中、大三种尺寸（Base64）
 */
public class CircleImg {

    private String s;
    private String m;
    private String l;

    /**
     * Nothing here checks the arguments, so any size may be null.
     */
    public CircleImg(String s, String m, String l) {
        this.s = s;
        this.m = m;
        this.l = l;
    }

    public String getS() {
        return s;
    }

    public String getM() {
        return m;
    }

    public String getL() {
        return l;
    }
}
