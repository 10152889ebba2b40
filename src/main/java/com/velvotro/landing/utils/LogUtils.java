/*
 * Thin static wrappers over android.util.Log at debug, info, warn and error levels, each passing
 * the tag through unchanged.
 */
package com.velvotro.landing.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    /**
     * String.valueOf turns a null message into the text "null", so callers may pass null messages.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
