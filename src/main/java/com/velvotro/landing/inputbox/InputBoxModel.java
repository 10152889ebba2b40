/*
 * Wires the send button inside a comment input layout to a listener supplied by the caller. The
 * constructor finds R.id.sendBtn in the given layout and attaches a NoDoubleClickListener, so
 * rapid repeated taps reach onSendBtnClick only once per interval. Reading and sending the text is
 * left to the listener.
 */
package com.velvotro.landing.inputbox;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvotro.landing.R;
import com.velvotro.landing.interfaces.NoDoubleClickListener;

/**
 * 评论输入框：输入框布局里的发送按钮交给调用方处理（调用方读取输入内容并发送）
 */
public class InputBoxModel {

    private final OnSendBtnClickListener onSendBtnClickListener;

    /**
     * @param activity       所在页面
     * @param facePageCount  表情面板的页数（不显示表情面板，不使用）
     * @param rootLayout     页面根布局
     * @param inputBoxLayout 输入框所在布局，含发送按钮R.id.sendBtn
     * @param listener       点击发送
     */
    public InputBoxModel(Activity activity, int facePageCount, RelativeLayout rootLayout, InputFaceRelativeLayout inputBoxLayout,
                         OnSendBtnClickListener listener) {
        this.onSendBtnClickListener = listener;
        // inputBoxLayout must contain a view with id sendBtn; otherwise findViewById returns null
        // and the next line throws.
        View sendBtn = inputBoxLayout.findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A null listener is accepted, and taps are then consumed with no effect.
                if (onSendBtnClickListener != null) {
                    onSendBtnClickListener.onSendBtnClick();
                }
            }
        });
    }

    public interface OnSendBtnClickListener {
        void onSendBtnClick();
    }
}
