/*
 * Builds a dialog with one message and one button when it is constructed: it inflates the layout,
 * fills in both texts and sends the button's click either to the caller's listener or, when none
 * is given, to dismiss.
 */
package com.velvotro.landing.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvotro.landing.R;

/**
 * 只有一个按钮的提示对话框：一段提示文字加一个按钮
 */
public class CommonOneBtnDialog extends Dialog {

    /**
     * @param listener 按钮点击事件；为null时点击按钮关闭对话框
     */
    public CommonOneBtnDialog(Context context, int themeResId, String message, String buttonText,
                              final View.OnClickListener listener) {
        super(context, themeResId);
        setContentView(R.layout.common_one_btn_dialog);
        TextView messageView = findViewById(R.id.oneBtnMessage);
        TextView button = findViewById(R.id.oneBtnButton);
        messageView.setText(message);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that is supplied replaces the default, so the dialog stays open
                // unless that listener dismisses it.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
