/*
 * Shows short or long toasts from any thread by posting them to a Handler bound to the main
 * looper.
 */
package com.velvotro.landing.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selmelia.jyt.tool.JytApplication;

/**
 * Toast提示，可在任意线程调用（type：0 失败，1 提示，2 成功）
 */
public class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void displayTextShort(int type, String text) {
        display(type, text, Toast.LENGTH_SHORT);
    }

    public static void displayTextLong(int type, String text) {
        display(type, text, Toast.LENGTH_LONG);
    }

    private static void display(final int type, final String text, final int duration) {
        // Text and duration are captured by the posted lambda. The toast is built and shown later
        // on the main thread, using JytApplication's context.
        HANDLER.post(() -> Toast.makeText(JytApplication.getContext(), text, duration).show());
    }
}
