package com.velvotro.landing.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jyt.tool.common.PreferenceConstants;
import com.selmelia.jyt.tool.utils.FileProvider7;
import com.velvotro.landing.activity.album.AlbumActivity;

import java.io.File;

/**
 * 选取图片：相册多选、拍照
 */
public class ImageContextUtils {

    /**
     * 打开相册多选，至多maxNum张；RESULT_OK时结果在TempAlbumResource中
     */
    public static void getMediaStoreImageForMulti(Activity activity, int requestCode, int maxNum) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putExtra(AlbumActivity.EXTRA_MAX_NUM, maxNum);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相机拍照，照片存到临时图片目录；其file://地址存于偏好"take.pic.temp.url"
     */
    public static void getImageFromCamera(Activity activity, int requestCode) {
        // The UUID file name keeps a new photo from overwriting an earlier one. getTempImageDir's
        // result is joined directly to the name.
        File file = new File(FileUtils.getTempImageDir(activity) + UUIDUtils.createId() + ".jpg");
        // The camera receives a content URI from FileProvider7, while preferences keep the plain
        // file URI, so later code can read the file by path.
        Uri output = FileProvider7.getUriForFile(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // From API 24 the camera app needs explicit read and write grants on the content URI it is
        // given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The address is written to preferences rather than held in a field, so it survives if the
        // activity is recreated while the camera is in front.
        PreferenceModel.instance(activity).putString(PreferenceConstants.TAKE_PIC_TEMP_URL, Uri.fromFile(file).toString());
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Clearing the key keeps a stale address from being read when no camera was ever
            // opened.
            PreferenceModel.instance(activity).putString(PreferenceConstants.TAKE_PIC_TEMP_URL, "");
            ToastUtils.displayTextShort(0, "没有可用的相机");
        }
    }
}
