/*
 * Entry kinds with int codes. getValue returns the code that is stored as an int.
 */
package com.velvotro.landing.enums;

/**
 * 通讯录条目类型
 */
public enum BookTypeEnum {

	USER(1);

	private final int value;

	BookTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
