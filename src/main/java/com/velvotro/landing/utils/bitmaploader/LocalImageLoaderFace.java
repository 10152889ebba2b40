/*
 * Holds the application Context taken from whatever Context is passed to init, so no Activity is
 * retained.
 */
package com.velvotro.landing.utils.bitmaploader;

import android.content.Context;

/**
 * 本地图片加载：保存应用Context供加载本地图片使用
 */
public class LocalImageLoaderFace {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
