package com.selmelia.jyt.tool.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionManager {

    public static final int CAMERA_REQUEST = 661;

    public static final int RECORD_REQUEST = 662;

    /**
     * 是否有外部存储读权限
     */
    public static boolean checkReadExternalPermission(Context context) {
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAllowed(Context context, String permission) {
        return checkPermission(context, permission);
    }

    /**
     * 全部已授权时返回true；否则申请未授权的权限（结果在onRequestPermissionsResult中）并返回false
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
        return false;
    }

    public static void cameraPermission(Activity activity) {
        requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    public static void recordPermission(Activity activity) {
        requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_REQUEST);
    }
}
