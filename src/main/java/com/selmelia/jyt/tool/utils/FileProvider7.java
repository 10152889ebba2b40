/*
 * Produces Uris for local files and attaches them to intents. On API 24 and above it uses
 * JytFileProvider with a fixed authority and adds read, and optionally write, grant flags; below
 * that it uses plain file Uris with no flags.
 */
package com.selmelia.jyt.tool.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.selmelia.jyt.tool.provider.JytFileProvider;

import java.io.File;

public class FileProvider7 {
    /**
     * Every content Uri this class builds goes through JytFileProvider with this authority.
     */
    private static final String authority = "uni.UNIE7C83A7.provider.JytFileProvider";

    public static Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //兼容 Android7.0
            fileUri = getUriForFile24(context, file);
        } else {//7.0以下
            fileUri = Uri.fromFile(file);
        }

        return fileUri;
    }

    public static Uri getUriForFile24(Context context, File file) {
        return JytFileProvider.getUriForFile(context, authority, file);
    }


    public static void setIntentDataAndType(Context context,
                                            Intent intent,
                                            String type,
                                            File file, boolean writeAble) {
        // The grant flags let the receiving app open the content Uri; the file Uri branch below
        // adds none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //兼容 Android7.0
            intent.setDataAndType(getUriForFile(context, file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {//7.0以下

            intent.setDataAndType(Uri.fromFile(file), type);

        }


    }


}
