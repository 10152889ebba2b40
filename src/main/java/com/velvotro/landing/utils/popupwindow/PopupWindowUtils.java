/*
 * Builds a bottom-sheet style Dialog with one row per item name and an optional cancel row, and
 * returns it without showing it. Both show overloads call create, which inflates the layout and
 * wires each row to the matching OnPopupItemClick. It also sends every cancel path through one
 * OnCancelListener and sizes the window to full width at the bottom of the screen.
 */
package com.velvotro.landing.utils.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.landing.R;

import java.util.List;

/**
 * 底部选项对话框：列出选项和"取消"，只创建不显示（由调用方show）；点第i项执行onClicks.get(i)并关闭
 */
public class PopupWindowUtils {

    /**
     * @param title                  标题，为空时不显示
     * @param cancelClick            点"取消"或返回键/点外部取消时执行，可为null
     * @param canceledOnTouchOutside 点对话框外部是否关闭
     */
    public static Dialog show(Context context, String[] itemNames, List<OnPopupItemClick> onClicks, String title,
                              OnPopupItemClick cancelClick, boolean canceledOnTouchOutside) {
        return create(context, itemNames, onClicks, title, true, cancelClick, canceledOnTouchOutside);
    }

    /**
     * @param showCancel             是否显示"取消"
     * @param cancelClick            点"取消"或返回键/点外部取消时执行，可为null
     * @param canceledOnTouchOutside 点对话框外部是否关闭
     */
    public static Dialog show(Context context, String[] itemNames, List<OnPopupItemClick> onClicks, boolean showCancel,
                              OnPopupItemClick cancelClick, boolean canceledOnTouchOutside) {
        return create(context, itemNames, onClicks, null, showCancel, cancelClick, canceledOnTouchOutside);
    }

    private static Dialog create(Context context, String[] itemNames, final List<OnPopupItemClick> onClicks,
                                 String title, boolean showCancel, final OnPopupItemClick cancelClick,
                                 boolean canceledOnTouchOutside) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_item_list, null);

        TextView titleView = view.findViewById(R.id.popupTitle);
        // A null or empty title leaves the title view as the layout declares it, which is also
        // what the overload without a title gets.
        if (title != null && title.length() > 0) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        LinearLayout items = view.findViewById(R.id.popupItems);
        for (int i = 0; i < itemNames.length; i++) {
            // Rows are inflated with items as parent so their layout params resolve, but are not
            // attached until addView below.
            View row = inflater.inflate(R.layout.popup_item, items, false);
            // When no title is visible, the first row drops its divider, so no line appears at the
            // top of the list.
            if (i == 0 && titleView.getVisibility() != View.VISIBLE) {
                row.findViewById(R.id.popupItemLine).setVisibility(View.GONE);
            }
            TextView name = row.findViewById(R.id.popupItemName);
            name.setText(itemNames[i]);
            // Handlers are matched by index. Rows past the end of onClicks, or every row when the
            // list is null, only close the dialog; with 3 names and 2 handlers, the third row just
            // closes it.
            final OnPopupItemClick click = onClicks != null && i < onClicks.size() ? onClicks.get(i) : null;
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss is used instead of cancel, so an item click never runs cancelClick.
                    // The dialog closes before the handler runs.
                    dialog.dismiss();
                    if (click != null) {
                        click.onClick();
                    }
                }
            });
            items.addView(row);
        }

        View cancel = view.findViewById(R.id.popupCancel);
        if (showCancel) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel()会触发OnCancelListener，由它执行cancelClick
                    dialog.cancel();
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
        }
        // This single listener covers the cancel row, the back key and, when allowed, outside
        // touches, so cancelClick runs once per cancel whatever its source.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelClick != null) {
                    cancelClick.onClick();
                }
            }
        });

        dialog.setContentView(view);
        // The back key can always cancel; only outside touches are configurable.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        // 底部弹出，宽度铺满
        Window window = dialog.getWindow();
        if (window != null) {
            // The attributes are set back on the window after editing, so the full-width,
            // wrap-height size takes effect.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.anim_popupwindow);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    public interface OnPopupItemClick {
        void onClick();
    }
}
