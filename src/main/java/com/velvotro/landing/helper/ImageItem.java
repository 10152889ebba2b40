/*
 * One image from the album: its media id, its file path and its selection order. The fields are
 * public, and callers change them directly.
 */
package com.velvotro.landing.helper;

/**
 * 相册中的一张图片
 */
public class ImageItem {

    public String imageId;

    /**
     * 本地路径
     */
    public String imagePath;

    /**
     * 选中的顺序（从1起，0为未选）
     */
    public int selectOrder;

    /**
     * selectOrder starts at 0, which means not selected.
     */
    public ImageItem(String imageId, String imagePath) {
        this.imageId = imageId;
        this.imagePath = imagePath;
    }
}
