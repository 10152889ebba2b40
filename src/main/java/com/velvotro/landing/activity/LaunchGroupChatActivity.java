package com.velvotro.landing.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velvotro.landing.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * 发起群聊（或邀请参会人）：选择成员的页面，显示传入的类型和已选成员
 */
public class LaunchGroupChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        ArrayList<String> members = getIntent().getStringArrayListExtra("initMemberIdList");
        TextView textView = new TextView(this);
        textView.setText((title != null ? title : "发起群聊") + "\n已选成员：" + members);
        setContentView(textView);
    }
}
