package com.selmelia.jyt.tool.utils.popupwindow;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jyt.tool.utils.FileUtils;
import com.selmelia.jyt.tool.utils.PermissionManager;

import java.io.File;
import java.util.Locale;

/**
 * 录音弹窗：点击按钮开始录音，再点击或到达最长时长时结束；录音为AMR文件，存于FileUtils.getVoiceDir
 */
public class VoiceWindowUtils {

    /**
     * 没有录音权限时调用（由调用方申请权限）
     */
    public interface PermissionCallback {
        void requestPermission();
    }

    /**
     * 录音完成：fileName为语音目录下不含扩展名（.amr）的文件名，duration为秒数，extra为空串
     */
    public interface RecordCallback {
        void onRecordFinish(String fileName, int duration, String extra);
    }

    /**
     * 创建录音弹窗（不显示，由调用方show）
     *
     * @param maxSeconds 最长录音秒数
     * @param tip        弹窗上的提示文字，null时为默认提示
     */
    public static Dialog show(Context context, int maxSeconds, PermissionCallback permissionCallback, String tip,
                              RecordCallback recordCallback) {
        return new VoiceDialog(context, maxSeconds, permissionCallback, tip, recordCallback);
    }

    private static class VoiceDialog extends Dialog {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final int maxSeconds;
        private final PermissionCallback permissionCallback;
        private final RecordCallback recordCallback;

        private final TextView statusView;
        private final Button recordButton;

        private MediaRecorder recorder;
        private String fileName;
        private File file;
        private long startTime;

        private final Runnable ticker = new Runnable() {
            @Override
            public void run() {
                if (recorder == null) {
                    return;
                }
                int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
                if (seconds >= maxSeconds) {
                    stopRecording();
                    return;
                }
                statusView.setText("录音中 " + formatTime(seconds) + " / " + formatTime(maxSeconds));
                handler.postDelayed(this, 1000);
            }
        };

        VoiceDialog(Context context, int maxSeconds, PermissionCallback permissionCallback, String tip,
                    RecordCallback recordCallback) {
            super(context);
            this.maxSeconds = maxSeconds;
            this.permissionCallback = permissionCallback;
            this.recordCallback = recordCallback;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            int padding = dp(context, 24);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(padding, padding, padding, padding);

            statusView = new TextView(context);
            statusView.setGravity(Gravity.CENTER);
            statusView.setTextColor(Color.DKGRAY);
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            statusView.setText(tip == null ? "点击按钮开始录音，最长" + formatTime(maxSeconds) : tip);
            root.addView(statusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            recordButton = new Button(context);
            recordButton.setText("开始录音");
            recordButton.setOnClickListener(v -> {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            });
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.topMargin = padding;
            root.addView(recordButton, buttonParams);
            setContentView(root);

            // 弹窗关闭时放弃未完成的录音
            setOnDismissListener(dialog -> cancelRecording());
        }

        private void startRecording() {
            if (!PermissionManager.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                if (permissionCallback != null) {
                    permissionCallback.requestPermission();
                }
                return;
            }
            fileName = UUIDUtils.createId();
            file = new File(FileUtils.getVoiceDir(getContext()) + fileName + ".amr");
            MediaRecorder mediaRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(getContext()) : new MediaRecorder();
            try {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(file.getAbsolutePath());
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                mediaRecorder.release();
                file.delete();
                toast("录音失败，请重试");
                return;
            }
            recorder = mediaRecorder;
            startTime = SystemClock.elapsedRealtime();
            recordButton.setText("停止录音");
            handler.post(ticker);
        }

        private void stopRecording() {
            if (recorder == null) {
                return;
            }
            handler.removeCallbacks(ticker);
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            MediaRecorder mediaRecorder = recorder;
            recorder = null;
            boolean stopped;
            try {
                mediaRecorder.stop();
                stopped = true;
            } catch (RuntimeException e) {
                // 录音太短时没有数据，stop会抛出异常
                stopped = false;
            } finally {
                mediaRecorder.release();
            }
            recordButton.setText("开始录音");
            if (!stopped) {
                file.delete();
                statusView.setText("录音时间太短，请重新录音");
                return;
            }
            int duration = (int) Math.min(maxSeconds, Math.max(1, Math.round(elapsed / 1000.0)));
            statusView.setText("录音完成 " + formatTime(duration));
            recordButton.setEnabled(false);
            if (recordCallback != null) {
                recordCallback.onRecordFinish(fileName, duration, "");
            }
        }

        private void cancelRecording() {
            handler.removeCallbacks(ticker);
            if (recorder == null) {
                return;
            }
            MediaRecorder mediaRecorder = recorder;
            recorder = null;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException ignored) {
                // 放弃的录音不需要数据
            } finally {
                mediaRecorder.release();
            }
            file.delete();
        }

        private void toast(String text) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }

        private static String formatTime(int seconds) {
            return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
        }

        private static int dp(Context context, int value) {
            return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
