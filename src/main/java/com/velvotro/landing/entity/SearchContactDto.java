/*
 * Pairs a matched address-book entry with the keyword to highlight in it. Both are filled through
 * setters and start as null.
 */
package com.velvotro.landing.entity;

/**
 * 联系人搜索结果
 */
public class SearchContactDto {

    /**
     * 高亮的关键字
     */
    private String highLightWord;

    private AddressBook addressBook;

    public SearchContactDto() {
    }

    public String getHighLightWord() {
        return highLightWord;
    }

    public void setHighLightWord(String highLightWord) {
        this.highLightWord = highLightWord;
    }

    /**
     * The entry is held by reference, not copied, so edits made to it elsewhere show here too.
     */
    public AddressBook getAddressBook() {
        return addressBook;
    }

    public void setAddressBook(AddressBook addressBook) {
        this.addressBook = addressBook;
    }
}
