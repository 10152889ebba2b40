/*
 * Null-safe emptiness checks for strings, collections and arrays; null and zero length both count
 * as empty, while a string of spaces does not.
 */
package com.selmelia.andframe.bigapple.utils;

import java.util.Collection;

public class Validators {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }
}
