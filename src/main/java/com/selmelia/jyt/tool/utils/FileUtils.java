/*
 * File helpers for the SDK. getDir builds per-purpose folders (qiniu, log, voice) under
 * app-specific storage, and the other methods append logs, Base64-encode files, open a file in
 * another app through FileProvider7, delete files and percent-encode the file name of a URL.
 * saveLog needs JytApplication to have an instance, otherwise it silently does nothing.
 */
package com.selmelia.jyt.tool.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.selmelia.jyt.tool.JytApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK的文件工具
 */
public class FileUtils {

    /**
     * 应用专属目录（外部不可用时为内部files目录）下的子目录，以分隔符结尾
     */
    public static String getDir(Context context, String name) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to the internal files directory.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        // The result of mkdirs is not checked, and an existing directory is left as it is.
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly, as saveLog does with
        // the log directory and fileName.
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
        // A fixed pattern and locale keep the timestamp format the same on every device.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // The true flag appends to the file instead of truncating it, and try-with-resources
        // closes the writer even when write throws.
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
        File file = new File(path);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The whole file is read into one array sized from its length; readFully throws if
            // fewer bytes arrive, and that lands in the catch.
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            // Base64.DEFAULT inserts line breaks every 76 output characters and pads with '='.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, a missing file included, yields null rather than an exception.
            return null;
        }
    }

    /**
     * 语音录音目录
     */
    public static String getVoiceDir(Context context) {
        return getDir(context, "voice");
    }

    /**
     * 用外部应用打开本地文件，类型由扩展名得出；没有可打开的应用时提示
     */
    public static void openLocalFile(Context context, String path) {
        File file = new File(path);
        String type = null;
        int dot = path.lastIndexOf('.');
        if (dot >= 0 && dot < path.length() - 1) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ROOT));
        }
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        FileProvider7.setIntentDataAndType(context, intent, type, file, false);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The toast is posted to the main looper because this method may be called off the
            // main thread, and the application context keeps the post from holding on to an
            // activity.
            final Context appContext = context.getApplicationContext();
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(appContext, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * 删除文件（不存在时不做处理）
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // isFile skips directories and missing paths; the result of delete is not checked.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 对地址的最后一段（文件名）做百分号编码；已编码的部分先解码，不会重复编码。查询串和锚点保持不变
     */
    public static String encodeDocumentUrl(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd >= 0) {
            int pathStart = url.indexOf('/', schemeEnd + 3);
            if (pathStart < 0 || pathStart >= end) {
                // 地址只有主机部分，没有文件名
                return url;
            }
        }
        // With no slash and no scheme, lastIndexOf returns -1 and start becomes 0, so "a b.pdf" is
        // encoded whole as "a%20b.pdf".
        int start = url.lastIndexOf('/', end - 1) + 1;
        String segment = url.substring(start, end);
        // A stray percent sign such as in "100%.pdf" skips decoding, so the sign itself is encoded
        // and gives "100%25.pdf".
        if (!segment.matches(".*%(?![0-9A-Fa-f]{2}).*")) {
            // 百分号都是合法的转义，先解码，避免重复编码
            segment = Uri.decode(segment);
        }
        // Uri.encode escapes everything outside the unreserved set, so the prefix, query and
        // fragment keep their separators while the segment is fully escaped.
        return url.substring(0, start) + Uri.encode(segment) + url.substring(end);
    }
}
