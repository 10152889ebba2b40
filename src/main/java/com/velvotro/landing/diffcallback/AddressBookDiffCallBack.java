/*
 * Compares an old and a new address-book list for RecyclerView's DiffUtil. Items match by bookId.
 * Their content counts as unchanged only when the name, the head URL and the whole member list
 * match, checked recursively. For a changed item it builds a Bundle naming only the fields that
 * differ, so the adapter can rebind just those parts instead of the whole row.
 */
package com.velvotro.landing.diffcallback;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.velvotro.landing.entity.AddressBook;

import java.util.List;

/**
 * 通讯录列表差异：bookId相同为同一条目，名称、头像、下属成员都相同为内容未变
 */
public class AddressBookDiffCallBack extends DiffUtil.Callback {

    private final List<AddressBook> oldList;

    private final List<AddressBook> newList;

    public AddressBookDiffCallBack(List<AddressBook> oldList, List<AddressBook> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so DiffUtil never calls the item methods for it.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // TextUtils.equals treats two null ids as equal, so two entries without a bookId are taken
        // as the same item.
        return TextUtils.equals(oldList.get(oldItemPosition).getBookId(), newList.get(newItemPosition).getBookId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return isSameContents(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

    /**
     * 变化的字段：KEY_HEADURL（新头像）、KEY_NAME（新名称）、KEY_OWNERLIST（下属成员有变化）
     */
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        AddressBook oldItem = oldList.get(oldItemPosition);
        AddressBook newItem = newList.get(newItemPosition);
        Bundle bundle = new Bundle();
        if (!TextUtils.equals(oldItem.getHeadUrl(), newItem.getHeadUrl())) {
            bundle.putString("KEY_HEADURL", newItem.getHeadUrl());
        }
        if (!TextUtils.equals(oldItem.getBookName(), newItem.getBookName())) {
            bundle.putString("KEY_NAME", newItem.getBookName());
        }
        // Members are not itemised in the payload. A single true flag only says that the list
        // changed in some way.
        if (!isSameList(oldItem.getOwnerListDto(), newItem.getOwnerListDto())) {
            bundle.putBoolean("KEY_OWNERLIST", true);
        }
        // Returning null when nothing differs makes DiffUtil do a full rebind instead of a partial
        // one.
        return bundle.isEmpty() ? null : bundle;
    }

    private static boolean isSameContents(AddressBook oldItem, AddressBook newItem) {
        return TextUtils.equals(oldItem.getBookName(), newItem.getBookName())
                && TextUtils.equals(oldItem.getHeadUrl(), newItem.getHeadUrl())
                && isSameList(oldItem.getOwnerListDto(), newItem.getOwnerListDto());
    }

    /**
     * Lists are compared position by position, so the same members in another order count as
     * changed. Null and empty are equal because both sizes are 0. Each member pair goes through
     * isSameContents, which recurses into that member's own list.
     */
    private static boolean isSameList(List<AddressBook> oldOwners, List<AddressBook> newOwners) {
        int oldSize = oldOwners == null ? 0 : oldOwners.size();
        int newSize = newOwners == null ? 0 : newOwners.size();
        if (oldSize != newSize) {
            return false;
        }
        for (int i = 0; i < oldSize; i++) {
            if (!TextUtils.equals(oldOwners.get(i).getBookId(), newOwners.get(i).getBookId())
                    || !isSameContents(oldOwners.get(i), newOwners.get(i))) {
                return false;
            }
        }
        return true;
    }
}
