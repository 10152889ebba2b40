package com.selmelia.jyt.sdk.utils;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jyt.sdk.common.PreferenceConstants;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.tool.utils.DeviceUtil;

/**
 * 桌面图标角标（未读数）：保存在 PreferenceConstants.getBadgeCount 的键下
 */
public class BadgeUtils {

    public static void resetBadgeCount(Context context) {
        setBadgeCount(context, 0);
    }

    public static void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }
        String key = PreferenceConstants.getBadgeCount(JytUserHelper.curJytId, DeviceUtil.isMiui());
        PreferenceModel.instance(context.getApplicationContext()).saveSystemProperties(key, Math.max(count, 0), Types.INTEGER);
    }
}
