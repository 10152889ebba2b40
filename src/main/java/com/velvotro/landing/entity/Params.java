/*
 * Wraps a single request argument of any type. Callers must cast getObject() back to what they
 * stored.
 */
package com.velvotro.landing.entity;

/**
 * 请求参数：一个Params包装一个参数（URL字符串、参数Map或标志）
 */
public class Params {

    private Object object;

    public Params(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
