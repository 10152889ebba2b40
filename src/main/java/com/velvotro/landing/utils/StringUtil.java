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
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        return path.substring(start);
    }
}
