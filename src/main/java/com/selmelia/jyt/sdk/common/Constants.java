/*
 * Shared values used across the chat code. They cover action strings, user-facing permission and
 * upgrade tips, and file-name and image-path suffixes. They also hold page sizes, connection-state
 * codes, size and time limits, and the pattern that finds @-mentions in message text. Every member
 * is a static constant, so nothing here holds state or depends on call order.
 */
package com.selmelia.jyt.sdk.common;

public class Constants {
	/**
	 * Most action strings share one fixed prefix; two assistant actions further down are the
	 * unprefixed exceptions.
	 */
	public static final String REFRESH_CHAT_MSG = "uni.UNIE7C83A7refresh_chat_msg";
	public static final String CHAT_CATEGORY_REFRESH = "uni.UNIE7C83A7chat_category_refresh";
	public static final String ACTION_CHAT_COMMON_TRANSACTION = "uni.UNIE7C83A7action_chat_common_transaction";
	public static final String ACTION_CHAT_SETTING_COMMON_TRANSACTION = "uni.UNIE7C83A7action_chat_setting_common_transaction";
	public static final String UPDATE_SOCKET_CONNECT_STATUS = "uni.UNIE7C83A7update_socket_connect_status";
	public static final String UPDATE_PC_LOGIN = "uni.UNIE7C83A7update_pc_login";
	
	public static final String ACTION_FORBIDDEN_GROUP_REFLASH = "uni.UNIE7C83A7action_forbidden_group_reflash";
	
	public static final String GO_BACK_BROADCAST = "uni.UNIE7C83A7go_back_broadcast";
	
	public static final String FINISH_ACTIVITY = "uni.UNIE7C83A7finish.activity";
	public static final String ACTION_REFRESH_GROUP_MEMBER = "uni.UNIE7C83A7action_refresh_group_member";
	
	public static final String MERGE_LINK_REFRESH = "uni.UNIE7C83A7merge_link_refresh";
	public static final String COMMON_CHAT_CATEGORY_REFRESH = "uni.UNIE7C83A7common_chat_category_refresh";
	
	/**
	 * User-facing Chinese tips shown when microphone, camera or file read/write permission is
	 * missing, each naming the feature that cannot be used.
	 */
	public static final String NO_VOICE_PERMISSION_TIP = "没有麦克风权限，无法正常使用录音";
	public static final String NO_SCAN_PERMISSION_TIP = "没有相机权限，无法正常使用扫一扫";
	public static final String NO_TAKE_PHOTO_PERMISSION_TIP = "没有相机权限，无法正常使用拍照";
	public static final String NO_ALBUM_PERMISSION_TIP = "没有文件读写权限，无法正常使用相册";
	
	/*** 即时聊天通知ID */
	public static final int NOTIFICATION_WEIXIN_ID = 1314312973;
	
	public static final String ACTION_NEW_WEIXIN_MESSAGE_CHAT = "uni.UNIE7C83A7action.new.weixin.message.chat";
	
	/**
	 * Unlike most action strings above, this one and the next have no prefix.
	 */
	public static final String ACTION_NEW_MSG_ASSISTANT = "action_new_msg_assistant";
	/**微助手发生变更，重置*/
	public static final String ACTION_COMMON_ASSISTANT = "action_common_assistant";
	
	/**
	 * Connection-state codes: NO_NETWORK is 0, CONNECTING is 1 and NORMAL is 2, so the lowest
	 * value means no network.
	 */
	public static final int CONNECTING = 1;
	public static final int NORMAL = 2;
	public static final int NO_NETWORK = 0;
	public static final int AT_MAX_COUNT = 10;
	
	/**
	 * 180000 ms is 3 × 60 × 1000.
	 */
	public static final long MAX_CANCEL_TIME = 180000;// 距离发送文件，超过3分钟，不能再撤销
	/**
	 * 100 × 1024 × 1024 = 104857600 bytes, the limit for a file.
	 */
	public static final long FILE_MAX_SIZE = 100 * 1024 * 1024;
	public static final String ZIP_EXT = "zip";
	/**
	 * Suffixes appended to an image path to pick a size variant, s, m, l or o. Each has a form
	 * with ".jpg" and a bare "_NO_TYPE" form without it.
	 */
	public static final String IMAGE_EXT_S = "/s.jpg";
	public static final String IMAGE_EXT_L = "/l.jpg";
	
	public static final String IMAGE_SMALL_POSTFIX = "_small";
	public static final String VOICE_EXT = "amr";
	public static final String VOICE_MP3_EXT = "mp3";
    public static final String SHOT_IMAGE_EXT = "jpg";
    public static final String DOWNLOAD_IMAGE_EXT = "jpg";
    public static final String VIDEO_EXT = "mp4";
	public static final int JYT_CHAT_PAGE_SIZE = 20;
	public static final int JYT_CHAT_PIC_PAGE_SIZE = 200;
    
    public static final String IMAGE_EXT_S_NO_TYPE = "/s";
    public static final String IMAGE_EXT_M_NO_TYPE = "/m";
    public static final String IMAGE_EXT_M = "/m.jpg";
    public static final String IMAGE_EXT_L_NO_TYPE = "/l";
    public static final String IMAGE_EXT_O_NO_TYPE = "/o";
    public static final String IMAGE_EXT_O = "/o.jpg";
    public static final int PAGE_SIZE = 10;
    /**
     * Written as 60 * 1, which evaluates to 60.
     */
    public static final int MY_GROUP_LIST_REFRESH_INTERVAL = 60 * 1;
	
	public static final String TEMP_IMAGE_EXT = "tmp";
	public static final String YUN_RESP_LOG = "yunResp.log";
	public static final String SOCKET_RESP_LOG = "socketResp.log";
	public static final String LOG_FILE = "log.txt";
	/**
	 * Text shown in place of a count too large to display.
	 */
	public static final String MORE_NUM = "99+";
	
	public static final String LOGOUT_DEBUG = "debug.out";
	public static final String LOGOUT_ERROR = "error.out";
	
	public static final String ORDER_FINISH_ACTIVITY = "uni.UNIE7C83A7order.finish.activity";
	
	public static final String COMMON_UPDATE_TIP = "当前版本过低，请升级到最新版本";
	
	public static final int USER_UPDATE_BETWEEN_TIME = 60 * 1;
	public static final int USER_STATE_UPDATE_BETWEEN_TIME = 1;
	public static final String JILU_TEXT = "[聊天记录]";
	public static final String MEET_TEXT = "[视频会议]";
	
	public static final String AT_ALL_KEY = "all";
	public static final String AT_ALL_TEXT = "@所有人";
	public static final String AT_REGEX = "@([\\s\\S]*?) ";

	/** 聊天界面历史消息分页数 **/
	public static final int GROUP_HISTORY_MSG_PAGE_SIZE = 50;
	
	public static final String PUSH_INTENT_KEY = "push";
	
	public static final String MERGE_FILE = "chatRecord.json";
	public static final String MERGE_ZIP = "chatRecord.zip";

	public static final String CLOUD_CHAT_UPLOAD = "/upload/chat/";
}
