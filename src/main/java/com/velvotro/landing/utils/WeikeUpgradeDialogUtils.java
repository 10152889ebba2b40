/*
 * Shows an update prompt with an update button and, unless the update is forced, a later button.
 * Both buttons forward to their listeners with a null view.
 */
package com.velvotro.landing.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 版本更新提示框
 */
public class WeikeUpgradeDialogUtils {

    public interface OkOnclickListner {
        void onClick(View v, DialogInterface dialog, int whichButton);
    }

    public interface CancelOnclickListner {
        void onClick(View v, DialogInterface dialog, int whichButton);
    }

    /**
     * 强制更新时没有“以后再说”，也不能取消
     */
    public static void show(Context context, String title, String message, boolean isForceUpdate,
                            OkOnclickListner okListener, CancelOnclickListner cancelListener) {
        // For forced updates the back key cannot close the dialog, so only the update button,
        // which AlertDialog dismisses after the click, closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!isForceUpdate)
                .setPositiveButton("立即更新", (dialog, which) -> okListener.onClick(null, dialog, which));
        if (!isForceUpdate) {
            builder.setNegativeButton("以后再说", (dialog, which) -> cancelListener.onClick(null, dialog, which));
        }
        builder.show();
    }
}
