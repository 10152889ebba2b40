package com.selmelia.jyt.tool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载文件时显示带横向进度条的对话框；下载在后台线程，回调和界面更新在主线程，结束时关闭对话框
 */
public class ProgressBarDialogUtils {

    private static final String TAG = "ProgressBarDialogUtils";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * 下载fileUrl到savePath（先写临时文件，成功后改名）
     */
    public static void show(final Activity activity, final String fileUrl, final String savePath,
                            final DownloadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // The page's bridge calls this on its own thread: the dialog is built and shown on the main thread.
        handler.post(() -> showOnMainThread(activity, fileUrl, savePath, callback, handler));
    }

    private static void showOnMainThread(final Activity activity, final String fileUrl, final String savePath,
                                         final DownloadCallback callback, final Handler handler) {
        final Dialog dialog = createDialog(activity);
        final ProgressBar progressBar = dialog.findViewById(android.R.id.progress);
        final TextView percentView = dialog.findViewById(android.R.id.text1);
        dialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(fileUrl, savePath, new ProgressListener() {
                    @Override
                    public void onProgress(final int percent) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setIndeterminate(false);
                                progressBar.setProgress(percent);
                                percentView.setText(percent + "%");
                            }
                        });
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            if (ok) {
                                callback.onComplete();
                            } else {
                                callback.onFailed();
                            }
                        }
                    }
                });
            }
        });
        thread.setName(TAG);
        thread.start();
    }

    private static Dialog createDialog(Activity activity) {
        int padding = dp(activity, 20);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        TextView tip = new TextView(activity);
        tip.setText("正在下载...");
        tip.setTextColor(Color.parseColor("#333333"));
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(tip);

        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(android.R.id.progress);
        progressBar.setMax(100);
        // 未知文件大小时为不确定进度
        progressBar.setIndeterminate(true);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(dp(activity, 240),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = dp(activity, 12);
        layout.addView(progressBar, barParams);

        TextView percent = new TextView(activity);
        percent.setId(android.R.id.text1);
        percent.setTextColor(Color.parseColor("#999999"));
        percent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        layout.addView(percent);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static int dp(Activity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * 同步下载fileUrl到savePath
     *
     * @return 是否下载成功（2xx且完整写入并改名为savePath）
     */
    public static boolean download(String fileUrl, String savePath, ProgressListener listener) {
        File target = new File(savePath);
        File temp = new File(savePath + ".tmp");
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            Request request = new Request.Builder().url(fileUrl).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    Log.e(TAG, "下载失败，状态码：" + response.code() + "，" + fileUrl);
                    return false;
                }
                long total = body.contentLength();
                long done = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            int percent = (int) (done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                listener.onProgress(percent);
                            }
                        }
                    }
                }
            }
            if (target.exists() && !target.delete()) {
                Log.e(TAG, "无法覆盖已有文件：" + savePath);
                temp.delete();
                return false;
            }
            if (!temp.renameTo(target)) {
                Log.e(TAG, "临时文件改名失败：" + savePath);
                temp.delete();
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "下载失败：" + fileUrl, e);
            temp.delete();
            return false;
        }
    }

    public interface ProgressListener {
        void onProgress(int percent);
    }

    public interface DownloadCallback {
        void onFailed();

        void onComplete();
    }
}
