/*
 * Lists images from the device's media store as ImageItem objects. A single shared instance holds
 * the application context set by init. getImageItems then queries MediaStore newest first and
 * keeps only rows whose file exists on disk. init must run before any query, or the result is
 * empty.
 */
package com.velvotro.landing.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvotro.landing.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：读取系统媒体库中的图片
 */
public class AlbumHelper {

    private static final String TAG = AlbumHelper.class.getSimpleName();

    private static AlbumHelper instance;

    private Context context;

    private AlbumHelper() {
    }

    /**
     * Synchronized so that two threads calling it for the first time at once still share one
     * instance.
     */
    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context is kept, and later init calls do nothing. Using the application
        // context avoids holding on to an activity.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * 媒体库中的全部图片，新的在前（须在后台线程调用）；读取失败时为空列表
     */
    public List<ImageItem> getImageItems() {
        List<ImageItem> items = new ArrayList<>();
        if (context == null) {
            return items;
        }
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor on every path, including the early return when the
        // cursor is null.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return items;
            }
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Rows whose path is null or whose file has been deleted are skipped. The list can
                // therefore be shorter than the media store's count.
                if (path != null && new File(path).isFile()) {
                    items.add(new ImageItem(cursor.getString(idIndex), path));
                }
            }
        } catch (Exception e) {
            // Items read before the error are kept and returned.
            LogUtils.error(TAG, "读取相册失败", e);
        }
        return items;
    }
}
