/*
 * Outcome of an operation: a success flag, a message and an optional payload object, none of which
 * can change after construction. The two-argument constructor leaves the payload null.
 */
package com.selmelia.jyt.tool.entity;

/**
 * 操作结果
 */
public class Results {

    private boolean success;

    private String message;

    private Object object;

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

    public Object getObject() {
        return object;
    }
}
