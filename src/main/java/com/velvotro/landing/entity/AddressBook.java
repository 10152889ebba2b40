/*
 * One address-book entry, which may hold member entries of the same type and so forms a tree. It
 * is Serializable so AddressbookHelper can deep-copy whole lists by serialization.
 * AddressBookDiffCallBack reads bookId, bookName, headUrl and ownerListDto to diff lists.
 */
package com.velvotro.landing.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录条目：单位、班级或联系人
 */
public class AddressBook implements Serializable {

    /**
     * The identity of the entry. The diff callback treats two entries with an equal bookId as the
     * same item.
     */
    private String bookId;

    private String bookName;

    private String headUrl;

    private int bookType;

    private int addressType;

    private int userType;

    /**
     * 班级及身份信息
     */
    private String userTage;

    private String appUserId;

    private String unitId;

    private int openState;

    /**
     * 单位下的成员
     */
    private List<AddressBook> ownerListDto;

    /**
     * Every field starts as null or 0 until its setter is called.
     */
    public AddressBook() {
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserTage() {
        return userTage;
    }

    public void setUserTage(String userTage) {
        this.userTage = userTage;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public List<AddressBook> getOwnerListDto() {
        return ownerListDto;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show through this entry.
     */
    public void setOwnerListDto(List<AddressBook> ownerListDto) {
        this.ownerListDto = ownerListDto;
    }
}
