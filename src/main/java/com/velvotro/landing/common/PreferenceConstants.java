package com.velvotro.landing.common;

/**
 * sharedpreference key
 */
public class PreferenceConstants {

    /**
     * 是否还需要显示协议弹窗
     */
    public static final String SHOW_PROTOCOL_DIALOG = "show_protocol_dialog";
}
