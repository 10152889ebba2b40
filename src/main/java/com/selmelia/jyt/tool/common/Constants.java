package com.selmelia.jyt.tool.common;

/**
 * SDK的广播
 */
public class Constants {

    /**
     * 刷新用户在线状态
     */
    public static final String REFRESH_USER_STATE = "uni.UNIE7C83A7refresh_user_state";
}
