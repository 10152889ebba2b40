/*
 * Opens an image viewer by copying each photo's URL into an array and handing that array to the
 * landing library's viewer.
 */
package com.selmelia.jyt.sdk.helper;

import android.content.Context;

import com.selmelia.jyt.tool.entity.PhotoImg;

import java.util.ArrayList;

/**
 * 页面跳转
 */
public class ActivityHelper {

    /**
     * 用图片预览页打开photos，从index开始
     *
     * @param title    未使用
     * @param fromType 未使用
     * @param flag     未使用
     */
    public static void gotoViewImageActivity(Context context, int index, String title, ArrayList<PhotoImg> photos, int fromType, int flag) {
        // A null or empty list returns without opening anything.
        if (photos == null || photos.isEmpty()) {
            return;
        }
        // URLs keep the list order, so index points at the same photo. The index is passed on
        // without a range check.
        String[] urls = new String[photos.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = photos.get(i).getUrl();
        }
        // 3：桥接viewImages
        com.velvotro.landing.activity.ActivityHelper.gotoViewImageActivity(context, 3, index, urls);
    }
}
