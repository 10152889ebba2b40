/*
 * Keeps one shared ProgressDialog per Context. instance returns the cached helper while the same
 * Context object is passed, and replaces it for a different one. show creates the dialog on first
 * use and reuses it after that, and dismiss drops it so the next show builds a new one.
 */
package com.velvotro.landing.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求时的等待圆圈，同一个Context共用一个对话框
 */
public class ProgressDialogUtils {

    private static ProgressDialogUtils instance;

    private final Context context;

    private ProgressDialog dialog;

    private ProgressDialogUtils(Context context) {
        this.context = context;
    }

    public static synchronized ProgressDialogUtils instance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new ProgressDialogUtils(context);
        }
        return instance;
    }

    public void show(String tip, boolean cancelable) {
        // Returns early when the activity is finishing, so no window is attached to an activity
        // that is being torn down.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
        }
        dialog.setMessage(tip);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss(Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
