package com.selmelia.jyt.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.selmelia.jyt.tool.common.Constants;

/**
 * 定时（每30秒）通知刷新用户在线状态；forcePause 为true时跳过
 */
public class UserStateTimerService extends Service {

    public static final long INTERVAL = 30 * 1000L;

    public static boolean forcePause = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!forcePause) {
                sendBroadcast(new Intent(Constants.REFRESH_USER_STATE));
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
