/*
 * Keeps one user's notification switches in a private SharedPreferences file named after that
 * user, so each account has its own settings.
 */
package com.velvotro.landing.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个用户的设置（新消息声音、震动等）
 */
public class NoticeDB {

    protected final SharedPreferences preferences;

    public NoticeDB(Context context, String jytUserId) {
        // The application context keeps the preferences from holding an activity. For example,
        // user "42" uses the file "notice_42".
        preferences = context.getApplicationContext().getSharedPreferences("notice_" + jytUserId, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        // apply() saves in the background, and a read right after already sees the new value in
        // memory.
        preferences.edit().putBoolean(key, value).apply();
    }
}
