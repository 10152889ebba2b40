package com.selmelia.jyt.tool.utils.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Glide加载图片
 */
public class GlideLoader {

    /**
     * 加载圆角图片
     *
     * @param defaultResId 加载中及失败时显示的图片
     * @param radius       圆角半径（dp）
     */
    public static void loadRoundPic(Context context, String url, int defaultResId, float radius, ImageView imageView) {
        int radiusPx = Math.max(1, Math.round(radius * context.getResources().getDisplayMetrics().density));
        Glide.with(context)
                .load(url)
                .placeholder(defaultResId)
                .error(defaultResId)
                .transform(new RoundedCorners(radiusPx))
                .into(imageView);
    }
}
