package com.selmelia.jyt.tool.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selmelia.andframe.bigapple.utils.Validators;

/**
 * 用户头像
 */
public class UserIconUtils {

    /**
     * 显示圆角头像；没有头像地址或加载失败时显示默认头像
     *
     * @param size     头像大小（px）
     * @param showType 头像显示类型（1：圆角图片）
     * @param userName 用户名（只显示默认头像，不按名字生成头像）
     * @param radius   圆角弧度（dp）
     * @param resId    默认头像
     */
    public static void setUserIconImage(Context context, ImageView imageView, int size, int showType, String headIcon,
                                        String userName, float radius, int resId) {
        if (context == null || imageView == null) {
            return;
        }
        int radiusPx = Math.max(1, (int) (radius * context.getResources().getDisplayMetrics().density));
        Drawable defaultIcon = context.getResources().getDrawable(resId, context.getTheme());
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(radiusPx))
                .placeholder(defaultIcon)
                .error(defaultIcon);
        if (size > 0) {
            options = options.override(size);
        }
        Object model = Validators.isEmpty(headIcon) ? defaultIcon : headIcon;
        Glide.with(context).load(model).apply(options).into(imageView);
    }
}
