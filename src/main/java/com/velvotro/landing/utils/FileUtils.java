package com.velvotro.landing.utils;

import android.content.Context;

import com.selmelia.jyt.tool.JytApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用的文件工具，目录都在应用专属目录下
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 应用专属目录（外部不可用时为内部files目录）下的子目录，以分隔符结尾
     */
    private static String getDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 图片处理缓存目录
     */
    public static String getImageCacheDir(Context context) {
        return getDir(context, "image_cache");
    }

    /**
     * 压缩后图片的完整路径
     */
    public static String getImageFileName(String name) {
        return getDir(JytApplication.getContext(), "image_compress") + name + ".jpg";
    }

    /**
     * 文件内容的Base64（按行折断），读取失败时为空串
     */
    public static String fileToBase64(String path) {
        String base64 = com.selmelia.jyt.tool.utils.FileUtils.fileToBase64(path);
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
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    /**
     * 临时图片目录（拍照、分享图标）
     */
    public static String getTempImageDir(Context context) {
        return getDir(context, "temp_image");
    }

    /**
     * 同步下载url到savePath（须在后台线程调用），失败时不留下文件
     */
    public static void loadVoiceUrl(String url, String savePath) {
        File target = new File(savePath);
        File temp = new File(savePath + ".tmp");
        HttpURLConnection connection = null;
        try {
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.error(TAG, "下载失败：" + url + "，code：" + code);
                return;
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            if (!temp.renameTo(target)) {
                LogUtils.error(TAG, "下载文件保存失败：" + savePath);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "下载失败：" + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            temp.delete();
        }
    }

    /**
     * 文件下载目录
     */
    public static String getFileDir(Context context) {
        return getDir(context, "download");
    }

    /**
     * 七牛断点续传记录目录
     */
    public static String getQiniuUploadFileDir(Context context) {
        return com.selmelia.jyt.tool.utils.FileUtils.getQiniuUploadFileDir(context);
    }

    /**
     * 追加一条日志到日志目录下的fileName
     */
    public static void saveLog(String tag, String content, String fileName) {
        com.selmelia.jyt.tool.utils.FileUtils.saveLog(tag, content, fileName);
    }
}
