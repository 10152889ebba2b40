/*
 * Sorts a list in place by property names read through reflection. For each pair, compare walks
 * sortNames in order and returns the first nonzero result, negated when the matching sortRules
 * entry is false. Values come from a public getX() or isX() method, otherwise from a field with
 * exactly that name searched up the superclasses. A property found nowhere reads as null.
 */
package com.selmelia.jyt.tool.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按属性名排序（反射读取getter或字段）
 */
public class ListSortUtils {

    /**
     * 多字段排序，前面的字段优先
     *
     * @param sortNames 属性名
     * @param sortRules true升序，false降序
     */
    public static <T> void sort(List<T> list, final String[] sortNames, final boolean[] sortRules) {
        // Null or single-element lists are returned untouched; otherwise sortRules needs an entry
        // for every name in sortNames.
        if (list == null || list.size() < 2) {
            return;
        }
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                for (int i = 0; i < sortNames.length; i++) {
                    int result = compareValue(getValue(a, sortNames[i]), getValue(b, sortNames[i]));
                    if (result != 0) {
                        // Example: names {"age", "name"} with rules {false, true}. Ages 30 and 25
                        // compare as 1, negated to -1, so 30 comes first; equal ages fall through
                        // to name in ascending order.
                        return sortRules[i] ? result : -result;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * null 排在非null之前（升序时）
     */
    @SuppressWarnings("unchecked")
    private static int compareValue(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            // Null counts as smallest, so it sorts first in ascending order and last in descending
            // order.
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Comparable) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        // Values that are not Comparable are ordered by their toString text.
        return a.toString().compareTo(b.toString());
    }

    private static Object getValue(Object object, String name) {
        if (object == null) {
            return null;
        }
        // "age" becomes "Age", so getAge is tried first and then isAge.
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Class<?> clazz = object.getClass();
        for (String prefix : new String[]{"get", "is"}) {
            try {
                Method method = clazz.getMethod(prefix + suffix);
                // getMethod finds only public methods, inherited ones included. A missing method
                // or an exception thrown by the getter both fall through to the next attempt.
                return method.invoke(object);
            } catch (Exception e) {
                // 没有该getter，再找下一种
            }
        }
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // setAccessible lets private fields be read. The loop stops below Object, so a
                // name matching no declared field in the class chain returns null.
                field.setAccessible(true);
                return field.get(object);
            } catch (Exception e) {
                // 父类中继续查找
            }
        }
        return null;
    }
}
