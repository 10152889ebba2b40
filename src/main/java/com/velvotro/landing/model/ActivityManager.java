/*
 * Keeps live activities in the order they were opened and can finish the topmost one with a given
 * simple class name from any thread. register and unregister change the list under the list's own
 * lock. closeOneTopActivity searches from the end and removes its match while holding the lock. It
 * then finishes that activity on the main thread, posting through HANDLER when called from another
 * thread.
 */
package com.velvotro.landing.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 按打开顺序记录存活的Activity（基类和生命周期回调中注册、注销）
 */
public class ActivityManager {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void register(Activity activity) {
        synchronized (ACTIVITIES) {
            // A repeated registration is ignored, so an activity appears at most once and keeps
            // its first position.
            if (!ACTIVITIES.contains(activity)) {
                ACTIVITIES.add(activity);
            }
        }
    }

    public static void unregister(Activity activity) {
        synchronized (ACTIVITIES) {
            ACTIVITIES.remove(activity);
        }
    }

    /**
     * 关闭最上层的一个类名（getSimpleName）为activitySimpleName的Activity；可在任意线程调用
     */
    public static void closeOneTopActivity(String activitySimpleName) {
        Activity target = null;
        synchronized (ACTIVITIES) {
            // Scanning from the end finds the most recently registered match. Activities already
            // finishing are skipped, so a second call closes the next one down.
            for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
                Activity activity = ACTIVITIES.get(i);
                if (!activity.isFinishing() && activity.getClass().getSimpleName().equals(activitySimpleName)) {
                    target = activity;
                    // Removing the entry here means a repeated call, made before the posted finish
                    // runs, cannot pick the same activity again.
                    ACTIVITIES.remove(i);
                    break;
                }
            }
        }
        if (target == null) {
            return;
        }
        final Activity toFinish = target;
        // finish runs outside the synchronized block, so no lifecycle work happens while the lock
        // is held.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toFinish.finish();
        } else {
            HANDLER.post(toFinish::finish);
        }
    }
}
