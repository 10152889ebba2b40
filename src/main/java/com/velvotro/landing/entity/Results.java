/*
 * Carries an outcome: a success flag, a message and an optional payload. Two further flags tell a
 * network failure apart from a business failure.
 */
package com.velvotro.landing.entity;

/**
 * 请求或操作的结果
 */
public class Results {

    private boolean success;

    private String message;

    private Object object;

    /**
     * 网络层失败（错误、超时、连接异常）
     */
    private boolean failure;

    /**
     * 业务失败（服务器返回success不为1/true）
     */
    private boolean work;

    /**
     * This form leaves the payload null. Both failure flags start false until their setters are
     * called.
     */
    public Results(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Results(boolean success, String message, Object object) {
        this.success = success;
        this.message = message;
        this.object = object;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The payload is untyped, so the caller casts it to the type the producer stored.
     */
    public Object getObject() {
        return object;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }

    public void setWork(boolean work) {
        this.work = work;
    }
}
