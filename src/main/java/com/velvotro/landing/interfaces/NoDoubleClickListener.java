/*
 * Click listener that drops any click arriving within 500 ms of the last accepted click and passes
 * the rest to onNoDoubleClick.
 */
package com.velvotro.landing.interfaces;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：距上一次有效点击不足MIN_CLICK_DELAY_TIME毫秒的点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 500;

    // 上一次有效点击的时间，-1表示还没有点击过
    private long lastClickTime = -1;

    @Override
    public void onClick(View v) {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so changing
        // the clock cannot wrongly block or allow clicks.
        long now = SystemClock.elapsedRealtime();
        // Example: a click accepted at 1000 blocks one at 1400 (400 < 500) but allows one at 1500.
        // Dropped clicks do not move lastClickTime.
        if (lastClickTime < 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
