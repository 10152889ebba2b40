/*
 * Deep-copies address-book lists by writing them out with Java serialization and reading them
 * back, so nested member lists are copied as well.
 */
package com.velvotro.landing.helper;

import com.velvotro.landing.entity.AddressBook;
import com.velvotro.landing.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录工具
 */
public class AddressbookHelper {

    private static final String TAG = "AddressbookHelper";

    /**
     * 复制列表及其中的每个条目（含下属成员），之后修改原条目不影响副本；list为null时返回空列表
     */
    @SuppressWarnings("unchecked")
    public static List<AddressBook> getCloneAddressList(List<AddressBook> list) {
        List<AddressBook> cloneList = new ArrayList<>();
        if (list == null) {
            return cloneList;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Wrapping the input in an ArrayList makes the written object serializable whatever
            // List type was passed. The entries themselves must still be serializable.
            oos.writeObject(new ArrayList<>(list));
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            // Entries are added only after the whole read succeeds, so on any error the result is
            // empty rather than partial.
            cloneList.addAll((List<AddressBook>) ois.readObject());
        } catch (IOException | ClassNotFoundException e) {
            // Errors are logged and swallowed. Callers get an empty list and cannot tell it apart
            // from an empty input.
            LogUtils.error(TAG, e);
        }
        return cloneList;
    }
}
