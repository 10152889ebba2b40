/*
 * Serializable record of one image to preview, filled in once through the all-field constructor.
 * Only url can be read back here. The other fields are carried along when the object is
 * serialized.
 */
package com.selmelia.jyt.tool.entity;

import java.io.Serializable;

/**
 * 预览的图片
 */
public class PhotoImg implements Serializable {

    private String id;

    private String name;

    private int type;

    /**
     * 图片地址
     */
    private String url;

    private String thumbUrl;

    private long size;

    private boolean selected;

    private boolean local;

    private String path;

    public PhotoImg(String id, String name, int type, String url, String thumbUrl, long size, boolean selected, boolean local, String path) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.size = size;
        this.selected = selected;
        this.local = local;
        this.path = path;
    }

    /**
     * The image address, exactly as given to the constructor.
     */
    public String getUrl() {
        return url;
    }
}
