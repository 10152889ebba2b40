/*
 * Shows a conversation's title and id, read from the launching intent, as plain text on two lines.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 聊天页面：显示会话的标题、类型和id
 */
public class JytChatActivity extends Activity {

    public static final String CHAT_ID = "chatId";

    public static final String CHAT_TYPE = "chatType";

    public static final String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // getStringExtra returns null for a missing extra, and the concatenation prints it as
        // "null".
        textView.setText(getIntent().getStringExtra(TITLE) + "\n" + getIntent().getStringExtra(CHAT_ID));
        setContentView(textView);
    }
}
