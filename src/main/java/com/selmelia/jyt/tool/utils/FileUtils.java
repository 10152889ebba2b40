package com.selmelia.jyt.tool.utils;

import android.content.Context;
import android.util.Base64;

import com.selmelia.jyt.tool.JytApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK的文件工具
 */
public class FileUtils {

    /**
     * 应用专属目录下的子目录，以分隔符结尾
     */
    private static String getDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 七牛断点续传记录目录
     */
    public static String getQiniuUploadFileDir(Context context) {
        return getDir(context, "qiniu");
    }

    /**
     * 追加一条日志到日志目录下的fileName
     */
    public static void saveLog(String prefix, String content, String fileName) {
        Context context = JytApplication.getContext();
        if (context == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        try (Writer writer = new FileWriter(getDir(context, "log") + fileName, true)) {
            writer.write(time + " " + prefix + content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件内容的Base64（按行折断），读取失败时为null
     */
    public static String fileToBase64(String path) {
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
