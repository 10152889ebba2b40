/*
 * Holds the album picker's latest selection in one process-wide list. The setter replaces the
 * whole list, and the getter hands back a sorted copy and empties the list, so each selection is
 * read only once.
 */
package com.velvotro.landing.activity.album;

import com.velvotro.landing.helper.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相册选择结果的临时存放处
 */
public class TempAlbumResource {

    private static final List<ImageItem> SELECTED = new ArrayList<>();

    /**
     * 放入选择的图片（替换上一次的结果）
     */
    public static synchronized void setImageItems(List<ImageItem> items) {
        SELECTED.clear();
        SELECTED.addAll(items);
    }

    /**
     * 取出选择的图片（按选中顺序），并清空
     */
    public static synchronized List<ImageItem> getAllImageItemAndSortAndClear() {
        // Copying before clearing lets the caller keep the items. Collections.sort is stable, so
        // items with equal selectOrder keep their insertion order.
        List<ImageItem> items = new ArrayList<>(SELECTED);
        SELECTED.clear();
        Collections.sort(items, Comparator.comparingInt(item -> item.selectOrder));
        return items;
    }
}
