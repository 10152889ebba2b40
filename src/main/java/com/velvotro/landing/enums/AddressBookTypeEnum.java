/*
 * Address-book kinds with int codes. getValue gives the number to compare against stored int
 * fields.
 */
package com.velvotro.landing.enums;

/**
 * 通讯录类型
 */
public enum AddressBookTypeEnum {

	ORGANIZATION(1);

	private final int value;

	AddressBookTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
