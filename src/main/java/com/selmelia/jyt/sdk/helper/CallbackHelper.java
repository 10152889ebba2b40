/*
 * Holds one static host callback for message-service connection events. It is a plain public
 * field, so assigning it again replaces the previous listener, and it may be null.
 */
package com.selmelia.jyt.sdk.helper;

/**
 * 宿主应用的回调
 */
public class CallbackHelper {

    /**
     * 消息服务连接状态的回调，均在主线程调用
     */
    public interface SocketCallback {

        void connected(boolean success, String errMsg);

        void disconnect();

        void kickedOut();

        void unbind();
    }

    public static SocketCallback sSocketCallback;
}
