/*
 * Supplies a persistent device identifier, plus the app version name and code and a manufacturer
 * check. getDeviceId looks first in preferences, then in a hidden .DEVICES file under
 * array/cache/devices. That file sits in the external storage root when read permission is
 * granted, otherwise in the app-specific external files directory. An ID found in one store is
 * copied to the other stores the current permission allows, where they lack it. Only when none
 * holds an ID is a random UUID hashed with MD5 into a 32-character lowercase hex string and
 * written out. File reads and writes print and swallow their I/O errors, so failures appear as
 * empty IDs rather than exceptions.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.tool.utils.PermissionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceUtils {

    public static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * A relative path and file name shared by both storage roots, so the two copies differ only by
     * their base directory.
     */
    private static final String CACHE_DEVICE_DIR = "array/cache/devices";
    private static final String DEVICES_FILE_NAME = ".DEVICES";

    private static boolean isEmpty(String str) {
        return (str == null || "".equals(str));
    }

    /**
     * Returns null only for a null context; once an ID is in preferences, all file access is
     * skipped.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }

        // 在保存的时候同时写入sd卡以及系统目录（如果当前有读写权限）

        // 先从缓存读
        PreferenceModel preferences = PreferenceModel.instance(context.getApplicationContext());
        String deviceId = preferences.getString("sp.device.id", "");

        if (!isEmpty(deviceId)) {
            return deviceId;
        }

        // 缓存没有则去文件读取（sd卡和系统目录均需去尝试）
        boolean isReadExternalPermissionGranted = false;
        // A permission check that throws is treated as no permission, so only the app-specific
        // file is consulted.
        try {
            isReadExternalPermissionGranted = PermissionManager.checkReadExternalPermission(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With permission this reads the external root file; without it, the app-specific file.
        deviceId = readDeviceID(context, isReadExternalPermissionGranted);

        // 如果能在当前权限环境下读到ID，则将此ID重新写入另一返回的文件中（可能第二个文件不存在）
        if (!isEmpty(deviceId)) {
            // When the root file held the ID, it is copied into the app-specific file if that file
            // is empty; preferences are written just below instead of inside saveDeviceID.
            if (isReadExternalPermissionGranted) {
                String value = readDeviceID(context, false);
                if (isEmpty(value)) {
                    saveDeviceID(context, false, deviceId, false);
                }
            }

            preferences.putString("sp.device.id", deviceId);
            return deviceId;
        }

        // 生成Device ID 并写入文件
        if (isReadExternalPermissionGranted) {
            // 第一次运行的情况下会以这种方式把Device ID写进本地文件和系统文件
            deviceId = readDeviceID(context, false);
            if (!isEmpty(deviceId)) {
                saveDeviceID(context, true, deviceId, true);
            } else {
                deviceId = createDeviceId();
                saveDeviceID(context, true, deviceId, false);
                saveDeviceID(context, false, deviceId, true);
            }
        } else {
            // Without permission the root file is never touched; the new ID goes to the
            // app-specific file and preferences.
            deviceId = createDeviceId();

            saveDeviceID(context, false, deviceId, true);
        }

        return deviceId;
    }

    private static String createDeviceId() {
        // Hashing the 32 UUID hex characters yields a 32-character lowercase hex ID; getMD5
        // returns an empty string if hashing throws.
        return getMD5(UUID.randomUUID().toString().replace("-", ""), false);
    }

    private static String readDeviceID(Context context, boolean isReadLocalFile) {
        File file = getDevicesFile(context, isReadLocalFile);
        StringBuilder stringBuilder = new StringBuilder();
        String deviceId = "";
        // Reads the whole file one character at a time; a missing or unreadable file or a decoding
        // error yields an empty string, and so does the empty file that getDevicesFile creates.
        try (FileInputStream fin = new FileInputStream(file)) {
            InputStreamReader inputStreamReader = new InputStreamReader(fin, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);

            int oneChar;
            while ((oneChar = reader.read()) > -1) {
                stringBuilder.append((char) oneChar);
            }

            reader.close();
            deviceId = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }

        LogUtils.info(TAG, "读取唯一设备id路径：" + (file != null ? file.getAbsolutePath() : "") + "，设备id值：" + deviceId);
        return deviceId;
    }

    /**
     * Preferences are updated before the file write, so the stored ID survives even when the write
     * fails with an IOException, which is only printed.
     */
    private static void saveDeviceID(Context context, boolean isSaveLocalFile, String deviceId, boolean isSave2Preference) {
        if (context == null) {
            return;
        }

        if (isSave2Preference) {
            PreferenceModel preferences = PreferenceModel.instance(context.getApplicationContext());
            preferences.putString("sp.device.id", deviceId);
        }

        File file = getDevicesFile(context, isSaveLocalFile);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            OutputStreamWriter outputStreamwriter = new OutputStreamWriter(fos, "UTF-8");
            outputStreamwriter.write(deviceId);
            outputStreamwriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the text's bytes in the platform default encoding; any exception leaves the result as
     * an empty string.
     */
    private static String getMD5(String text, boolean isUpperCase) {
        String md5 = "";
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(text.getBytes());
            byte bytes[] = messagedigest.digest();
            md5 = bytesToHex(bytes, isUpperCase);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return md5;
    }

    private static String bytesToHex(byte[] bytes, boolean isUpperCase) {
        StringBuilder stringbuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so negatives are shifted into 0..255, e.g. -1 becomes 255 and
            // prints "ff"; values below 16 get a leading zero so each byte is two digits, e.g. 10
            // prints "0a".
            int value = bytes[i];
            if (value < 0)
                value += 256;
            if (value < 16)
                stringbuilder.append("0");
            stringbuilder.append(Integer.toHexString(value));
        }
        if (isUpperCase)
            return stringbuilder.toString().toUpperCase();
        else
            return stringbuilder.toString().toLowerCase();
    }

    private static File getDevicesFile(Context context, boolean isLoadLocalFile) {
        File directory = null;

        // true selects the shared external storage root and false the app-specific external files
        // directory; both use the same relative path.
        if (isLoadLocalFile) {// 从外部存储根目录读取
            directory = Environment.getExternalStorageDirectory();
        } else {// 从应用专属目录读取
            directory = context.getExternalFilesDir(null);
        }

        File parent = new File(directory, CACHE_DEVICE_DIR);
        // The directories and the file are created up front so a later read finds an empty file;
        // creation errors are printed and the File is returned anyway.
        if (!parent.exists()) {
            parent.mkdirs();
        }

        File file = new File(parent + File.separator + DEVICES_FILE_NAME);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * 返回当前程序版本名
     */
    public static String getAppVersion(Context context) {
        // Returns an empty string if the package lookup fails; the version code method below
        // returns 0 in that case.
        String versionName = "";
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 返回当前程序版本号
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static boolean isMiui() {
        // Compares the build's manufacturer string case-insensitively against a single vendor
        // name.
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }

}
