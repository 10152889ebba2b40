/*
 * Placeholder search screen whose title lists each scope flag that was passed as a true boolean
 * extra.
 */
package com.velvotro.landing.activity.jyt;

import android.os.Bundle;
import android.widget.TextView;

import com.velvotro.landing.activity.base.BaseActivity;

/**
 * 搜索：联系人、群组、聊天记录、文件
 */
public class AddressBookSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder scope = new StringBuilder("搜索");
        // Missing extras count as false. With showContact and showFile true, the title is 搜索
        // showContact showFile.
        for (String key : new String[]{"showContact", "showGroup", "showChatMsg", "showFile"}) {
            if (getIntent().getBooleanExtra(key, false)) {
                scope.append(" ").append(key);
            }
        }
        TextView textView = new TextView(this);
        textView.setText(scope);
        setContentView(textView);
    }
}
