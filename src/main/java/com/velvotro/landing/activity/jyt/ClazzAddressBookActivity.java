/*
 * Placeholder class directory screen that shows the book name of the AddressBook passed in the
 * class extra.
 */
package com.velvotro.landing.activity.jyt;

import android.os.Bundle;
import android.widget.TextView;

import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.entity.AddressBook;

/**
 * 班级通讯录
 */
public class ClazzAddressBookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddressBook clazz = (AddressBook) getIntent().getSerializableExtra("class");
        TextView textView = new TextView(this);
        // Without that extra, the label is followed by an empty name.
        textView.setText("班级：" + (clazz == null ? "" : clazz.getBookName()));
        setContentView(textView);
    }
}
