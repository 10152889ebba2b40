package com.selmelia.jyt.sdk.service.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.utils.BadgeUtils;

import java.util.List;

/**
 * 定时重新统计当前用户的未读总数（角标）；统计期间 isBusy 为true
 */
public class ChatUnreadTimerService extends Service {

    public static final long INTERVAL = 10 * 1000L;

    public static boolean isBusy = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            recount();
            handler.postDelayed(this, INTERVAL);
        }
    };

    /**
     * 用户未删除会话的未读数之和
     */
    public static int getChatUnreadTotal(String jytId) {
        if (Validators.isEmpty(jytId)) {
            return 0;
        }
        int total = 0;
        List<ChatCategory> categories = DBManager.getChatCategoryDao().getUnDeleteCategorys(jytId, false);
        for (ChatCategory category : categories) {
            total += category.getUnReadNum();
        }
        return total;
    }

    private void recount() {
        final String jytId = JytUserHelper.curJytId;
        if (isBusy || Validators.isEmpty(jytId)) {
            return;
        }
        isBusy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BadgeUtils.setBadgeCount(ChatUnreadTimerService.this, getChatUnreadTotal(jytId));
                } finally {
                    isBusy = false;
                }
            }
        }, "chatUnreadCount").start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tick);
        handler.post(tick);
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
