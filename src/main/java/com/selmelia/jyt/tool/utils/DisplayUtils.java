/*
 * Reads the resource display metrics and converts dp to px. For example, 16 dp at density 2.0
 * gives 32.0 px, with no rounding.
 */
package com.selmelia.jyt.tool.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * dp 换算为 px（dp × density）
     */
    public static float getPxByDp(Context context, float dp) {
        return dp * getDisplayMetrics(context).density;
    }
}
