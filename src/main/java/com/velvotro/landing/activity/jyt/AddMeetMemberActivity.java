/*
 * Placeholder invite screen that shows the groupId extra and the meeting extra's toString in a
 * plain TextView. A missing extra shows as the text null.
 */
package com.velvotro.landing.activity.jyt;

import android.os.Bundle;
import android.widget.TextView;

import com.velvotro.landing.activity.base.BaseActivity;

/**
 * 从群成员中邀请参会人
 */
public class AddMeetMemberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("邀请参会人\n群：" + getIntent().getStringExtra("groupId")
                + "\n会议：" + getIntent().getSerializableExtra("meeting"));
        setContentView(textView);
    }
}
