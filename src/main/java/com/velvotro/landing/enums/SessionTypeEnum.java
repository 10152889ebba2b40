/*
 * Session types whose int value doubles as the channel code. MsgSession.sessionType holds these
 * numbers.
 */
package com.velvotro.landing.enums;

/**
 * 会话类型，也是频道的编码
 */
public enum SessionTypeEnum {

	/**
	 * 聊天助手（频道编码）
	 */
	CHAT_ASSISTANT(2);

	private final int value;

	SessionTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
