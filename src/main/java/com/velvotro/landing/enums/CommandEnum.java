/*
 * Commands the main screen sends to its tabs. Each carries a fixed int code from 1 to 6, read
 * through getValue.
 */
package com.velvotro.landing.enums;

/**
 * 主界面发给各个Tab的命令
 */
public enum CommandEnum {

	REFRESH_MSG_SESSION(1),
	REFRESH_USER_INFO(2),
	DOUBLE_CLICK_TAB(3),
	CHANGE_ACCOUNT(4),
	DESTROY(5),
	WEBVIEW_URL(6);

	private final int value;

	CommandEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
