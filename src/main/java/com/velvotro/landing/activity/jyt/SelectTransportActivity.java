/*
 * Placeholder forward screen. The two constants are its intent keys, and onCreate shows a prefix
 * chosen by TRANS_MEET followed by the message list's toString.
 */
package com.velvotro.landing.activity.jyt;

import android.os.Bundle;
import android.widget.TextView;

import com.velvotro.landing.activity.base.BaseActivity;

/**
 * 选择转发对象
 */
public class SelectTransportActivity extends BaseActivity {

    /**
     * 要转发的消息（ArrayList<MsgDetail>）
     */
    public static final String MSG_DETAIL_LIST = "msg_detail_list";

    /**
     * 是否转发视频会议
     */
    public static final String TRANS_MEET = "trans_meet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // TRANS_MEET defaults to false, so without it the plain forward prefix is used.
        textView.setText((getIntent().getBooleanExtra(TRANS_MEET, false) ? "转发会议" : "转发")
                + "\n" + getIntent().getSerializableExtra(MSG_DETAIL_LIST));
        setContentView(textView);
    }
}
