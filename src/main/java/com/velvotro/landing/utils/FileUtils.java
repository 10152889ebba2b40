/*
 * App-level wrappers around the tool library's FileUtils. They fix the directory names for image
 * cache, compressed images, temporary images and downloads, and return "" where the library may
 * return null. Directory paths are joined straight to file names, as getImageFileName does here,
 * so they are used as ending in a separator.
 */
package com.velvotro.landing.utils;

import android.content.Context;

import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.utils.ProgressBarDialogUtils;

/**
 * 应用的文件工具，目录都在应用专属目录下
 */
public class FileUtils {

    /**
     * 图片处理缓存目录
     */
    public static String getImageCacheDir(Context context) {
        return com.selmelia.jyt.tool.utils.FileUtils.getDir(context, "image_cache");
    }

    /**
     * 压缩后图片的完整路径
     */
    public static String getImageFileName(String name) {
        // Uses the application context rather than a parameter. Example: name "a1" gives the
        // image_compress directory followed by "a1.jpg".
        return com.selmelia.jyt.tool.utils.FileUtils.getDir(JytApplication.getContext(), "image_compress") + name + ".jpg";
    }

    /**
     * 文件内容的Base64（按行折断），读取失败时为空串
     */
    public static String fileToBase64(String path) {
        String base64 = com.selmelia.jyt.tool.utils.FileUtils.fileToBase64(path);
        // Callers can compare the result with "" and never see null.
        return base64 == null ? "" : base64;
    }

    /**
     * 扩展名（不含点），没有时为空串
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // The dot must come after the last '/', so a dot in a directory name is not taken as an
        // extension. Examples: "dir.v2/file" gives "", "a/b.tar.gz" gives "gz", and "name." gives
        // "".
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    /**
     * 临时图片目录（拍照、分享图标）
     */
    public static String getTempImageDir(Context context) {
        return com.selmelia.jyt.tool.utils.FileUtils.getDir(context, "temp_image");
    }

    /**
     * 同步下载url到savePath（须在后台线程调用），失败时不留下文件
     */
    public static void loadVoiceUrl(String url, String savePath) {
        // The empty lambda discards progress updates.
        ProgressBarDialogUtils.download(url, savePath, percent -> {
        });
    }

    /**
     * 文件下载目录
     */
    public static String getFileDir(Context context) {
        return com.selmelia.jyt.tool.utils.FileUtils.getDir(context, "download");
    }

    /**
     * 七牛断点续传记录目录
     */
    public static String getQiniuUploadFileDir(Context context) {
        // The choice of directory is left entirely to the tool library.
        return com.selmelia.jyt.tool.utils.FileUtils.getQiniuUploadFileDir(context);
    }

    /**
     * 追加一条日志到日志目录下的fileName
     */
    public static void saveLog(String tag, String content, String fileName) {
        com.selmelia.jyt.tool.utils.FileUtils.saveLog(tag, content, fileName);
    }
}
