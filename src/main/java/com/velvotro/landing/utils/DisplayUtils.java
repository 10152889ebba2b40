/*
 * Converts dp to pixels using the system display density, and reads the status bar height through
 * StatusBarUtil.
 */
package com.velvotro.landing.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtils {

    /**
     * dp换算为px（按系统的屏幕密度）
     */
    public static float getPxByDp(float dp) {
        // Resources.getSystem() needs no Context. Example: 16 dp at density 3.0 gives 48.0 px,
        // returned unrounded.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil.getStatusBarHeight(context);
    }
}
