/*
 * Lists the target audio formats for conversion; each one's file extension is its constant name in
 * lower case, so MP3 gives "mp3".
 */
package com.selmelia.jyt.sdk.audioconverter;

/**
 * 转换的目标格式
 */
public enum AudioFormat {

    MP3;

    /**
     * 文件扩展名
     */
    public String getFormat() {
        return name().toLowerCase();
    }
}
