/*
 * Placeholder user detail screen that shows the toUserId extra, which OwnerListAdapter fills,
 * after a fixed label. A missing id shows as null.
 */
package com.velvotro.landing.activity.jyt;

import android.os.Bundle;
import android.widget.TextView;

import com.velvotro.landing.activity.base.BaseActivity;

/**
 * 用户详情
 */
public class AddressUserDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("用户：" + getIntent().getStringExtra("toUserId"));
        setContentView(textView);
    }
}
