/*
 * Downloads an update package while showing a progress dialog, then checks its MD5 and opens the
 * installer. show builds the dialog on the calling thread and runs the download through
 * ThreadUtils. Progress and the final result are posted back through a main-looper Handler, and
 * the result is only acted on if the dialog is still showing.
 */
package com.velvotro.landing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.selmelia.jyt.tool.utils.FileProvider7;
import com.selmelia.jyt.tool.utils.ProgressBarDialogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 下载安装包的进度框：下载完成并校验MD5后打开安装界面
 */
public class UpgradeProgressBarUtils {

    public interface CancelOnclickListner {
        void onClick(View v, DialogInterface dialog, int whichButton);
    }

    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * @param isForceUpdate 强制更新时不能取消
     * @param url           安装包地址
     * @param md5           安装包的MD5，空时不校验
     * @param silent        为true时不提示下载结果
     */
    public static void show(Context context, boolean isForceUpdate, String url, String md5,
                            CancelOnclickListner cancelListener, boolean silent) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setPadding(48, 24, 48, 24);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("正在下载")
                .setView(progressBar)
                .setCancelable(false);
        if (!isForceUpdate) {
            // Pressing this button closes the dialog, which makes the pending result below be
            // ignored. cancelListener must be non-null whenever the update is not forced.
            builder.setNegativeButton("取消", (dialog, which) -> cancelListener.onClick(null, dialog, which));
        }
        AlertDialog dialog = builder.show();

        Handler handler = new Handler(Looper.getMainLooper());
        // The file name is fixed, so every download writes to the same file in
        // FileUtils.getFileDir.
        File apk = new File(FileUtils.getFileDir(context), "update.apk");
        ThreadUtils.schedule(() -> {
            boolean ok = ProgressBarDialogUtils.download(url, apk.getPath(),
                    progress -> handler.post(() -> progressBar.setProgress(progress)));
            // A failed download is never verified, and a null or empty md5 skips the check. The
            // comparison ignores case, so an uppercase expected hash matches md5Of's lowercase
            // hex. md5Of returns "" on a read error, so that case counts as a checksum failure.
            boolean verified = ok && (md5 == null || md5.isEmpty() || md5.equalsIgnoreCase(md5Of(apk)));
            handler.post(() -> {
                // After a cancel the dialog is no longer showing, so neither the install nor a
                // toast happens.
                if (!dialog.isShowing()) {
                    return;
                }
                dialog.dismiss();
                if (verified) {
                    install(context, apk);
                } else if (!silent) {
                    ToastUtils.displayTextShort(0, ok ? "安装包校验失败" : "下载失败");
                }
            });
        });
    }

    private static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        FileProvider7.setIntentDataAndType(context, intent, APK_MIME_TYPE, apk, false);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
