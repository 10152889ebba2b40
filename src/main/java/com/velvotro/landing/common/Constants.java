/*
 * Names of in-app broadcast actions, plus the permission name tied to the go-back broadcast. Each
 * action name appends a suffix directly to the application id, with no separator.
 */
package com.velvotro.landing.common;

import com.velvotro.landing.BuildConfig;
import com.velvotro.landing.Manifest;

/**
 * 应用内广播
 */
public class Constants {

    /**
     * For an application id of a.b, this gives a.baction_team_comment_box.
     */
    public static final String ACTION_TEAM_COMMENT_BOX = BuildConfig.APPLICATION_ID + "action_team_comment_box";
    public static final String ACTION_TEAM_PHOTO_BOX = BuildConfig.APPLICATION_ID + "action_team_photo_box";
    public static final String ACTION_CHOSE_PHOTO_BOX = BuildConfig.APPLICATION_ID + "action_chose_photo_box";
    public static final String ACTION_TAKE_PHOTO = BuildConfig.APPLICATION_ID + "action_take_photo";
    public static final String ACTION_RECORD_VOICE = BuildConfig.APPLICATION_ID + "action_record_voice";
    public static final String ACTION_WEBVIEW_SCAN_QRCODE = BuildConfig.APPLICATION_ID + "action_webview_scan_qrcode";
    public static final String REFRESH_SESSION = BuildConfig.APPLICATION_ID + "refresh_session";
    /**
     * 既是广播，也是该广播中是否隐藏搜索按钮的boolean参数
     */
    public static final String REFRESH_SEARCH = BuildConfig.APPLICATION_ID + "refresh_search";
    /**
     * MainActivity's goBackReceiver listens for this action and finishes when it arrives.
     */
    public static final String GO_BACK_BROADCAST = BuildConfig.APPLICATION_ID + "go_back_broadcast";
    /**
     * 接收 GO_BACK_BROADCAST 需要的权限
     */
    public static final String SEND_BROADCAST_PERMISSION = Manifest.permission.receivebroadcast;
}
