package com.velvotro.landing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转
 */
public class ActivityHelper {

    /**
     * 打开图片预览，从urls[index]开始；urls为空时不做处理
     *
     * @param type 预览来源（2 页面请求，3 桥接viewImages）
     */
    public static void gotoViewImageActivity(Context context, int type, int index, String... urls) {
        if (context == null || urls == null || urls.length == 0) {
            return;
        }
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(ImageViewerActivity.EXTRA_TYPE, type);
        intent.putExtra(ImageViewerActivity.EXTRA_INDEX, index);
        intent.putExtra(ImageViewerActivity.EXTRA_URLS, urls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
