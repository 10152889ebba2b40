/*
 * Reports soft keyboard show and hide for an activity by watching the height of the window's
 * visible display frame. setListener creates an instance that registers a global layout listener
 * on the decor view. On every layout pass the listener compares the visible height with the last
 * recorded height and calls keyBoardShow or keyBoardHide with the difference. After setListener
 * returns, the instance is reachable only through that registered layout listener.
 */
package com.velvotro.landing.model;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听：比较decorView可见区域高度的变化
 */
public class SoftKeyBoardListener {

    // 可见高度变化超过该值（px）才算键盘弹出或收起
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View rootView;
    // 上一次记录的可见高度
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first layout pass only records the baseline, because there is nothing to
                // compare it with yet.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // A positive diff means the visible area shrank. Changes of 200 px or less keep
                // the old baseline, so several small shifts that add up to more than 200 px still
                // trigger an event.
                int diff = rootViewVisibleHeight - visibleHeight;
                // Example: with a baseline of 2000 and a new height of 1200, diff is 800 > 200, so
                // keyBoardShow(800) is called and the baseline becomes 1200. A later 2000 gives
                // diff -800 and keyBoardHide(800).
                if (diff > MIN_KEYBOARD_HEIGHT) {
                    // 可见高度变小：键盘弹出
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardShow(diff);
                    }
                    rootViewVisibleHeight = visibleHeight;
                } else if (-diff > MIN_KEYBOARD_HEIGHT) {
                    // 可见高度变大：键盘收起
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardHide(-diff);
                    }
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        // Each call adds another layout listener to the same decor view, so calling it twice for
        // one activity delivers every event twice.
        softKeyBoardListener.onSoftKeyBoardChangeListener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
