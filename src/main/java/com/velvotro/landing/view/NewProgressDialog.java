/*
 * Shows the waiting layout with both back-key and outside-touch cancelling turned off, so only
 * code can dismiss it.
 */
package com.velvotro.landing.view;

import android.app.Dialog;
import android.content.Context;

import com.velvotro.landing.R;

/**
 * 等待圆圈对话框（不可取消，由调用方关闭）
 */
public class NewProgressDialog extends Dialog {

    public NewProgressDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.new_progress_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
