/*
 * String helpers for building storage keys, truncating text and counting display width.
 */
package com.velvotro.landing.utils;

public class StringUtil {

    /**
     * 上传路径转为云存储的对象key：去掉开头的"/"，对已转换的key不再改变
     */
    public static String getQiniuFilePath(String path) {
        if (path == null) {
            return null;
        }
        int start = 0;
        // All leading slashes are removed, so "//img/a.png" becomes "img/a.png" and a second call
        // changes nothing.
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        return path.substring(start);
    }

    /**
     * 超过maxLength个字符时截断并加上suffix
     */
    public static String cutOut(String str, int maxLength, String suffix) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        // For example, cutOut("abcdef", 3, "...") returns "abc...".
        return str.substring(0, maxLength) + suffix;
    }

    /**
     * 实际长度：汉字等非ASCII字符算2，其余算1
     */
    public static int getRealLength(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // str must not be null. For example, "a中" counts 1 + 2 = 3.
            length += str.charAt(i) > 0x7F ? 2 : 1;
        }
        return length;
    }
}
