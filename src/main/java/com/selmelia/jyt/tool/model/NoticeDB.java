/*
 * Adds integer reads and writes by key on the preferences object of the application NoticeDB it
 * extends. setIntValue commits with apply, so later reads see the value at once while the disk
 * write happens in the background.
 */
package com.selmelia.jyt.tool.model;

import android.content.Context;

/**
 * 一个用户的设置（如电脑端登录时的静音模式 silentMode），与应用的NoticeDB存在同一处
 */
public class NoticeDB extends com.velvotro.landing.db.NoticeDB {

    public NoticeDB(Context context, String jytUserId) {
        super(context, jytUserId);
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
