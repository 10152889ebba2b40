/*
 * User kinds with int codes, TEACHER 1 and PARENT 2, read through getValue.
 */
package com.velvotro.landing.enums;

/**
 * 用户类型
 */
public enum UserType {

	TEACHER(1),
	PARENT(2);

	private final int value;

	UserType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
