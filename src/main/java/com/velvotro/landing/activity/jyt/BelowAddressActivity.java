/*
 * Placeholder unit directory screen that shows the title extra and the book name of the serialized
 * topAddress entry.
 */
package com.velvotro.landing.activity.jyt;

import android.os.Bundle;
import android.widget.TextView;

import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.entity.AddressBook;

/**
 * 单位通讯录（我的单位或其他单位）
 */
public class BelowAddressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddressBook topAddress = (AddressBook) getIntent().getSerializableExtra("topAddress");
        TextView textView = new TextView(this);
        // A missing topAddress gives an empty name, while a missing title is concatenated as null.
        textView.setText(getIntent().getStringExtra("title") + "：" + (topAddress == null ? "" : topAddress.getBookName()));
        setContentView(textView);
    }
}
