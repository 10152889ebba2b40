/*
 * Process-wide key-to-object cache held in a ConcurrentHashMap shared by all threads. Storing null
 * removes the key instead, because ConcurrentHashMap rejects null values.
 */
package com.selmelia.jyt.tool.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的对象缓存
 */
public class CacheUtils {

    private static final Map<String, Object> objectMemoryCache = new ConcurrentHashMap<>();

    public static void putObjectMemoryCache(String key, Object value) {
        if (value == null) {
            objectMemoryCache.remove(key);
        } else {
            objectMemoryCache.put(key, value);
        }
    }

    /**
     * 删除一项，不存在时不做处理
     */
    public static void clearObjectMemoryCache(String key) {
        objectMemoryCache.remove(key);
    }
}
