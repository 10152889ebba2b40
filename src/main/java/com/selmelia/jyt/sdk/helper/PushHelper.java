package com.selmelia.jyt.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.velvotro.landing.utils.LogUtils;

/**
 * 第三方推送的绑定。推送服务为替身：注册时生成一个token
 */
public class PushHelper {

    private static final String TAG = "PushHelper";

    /**
     * 推送通道：替身推送
     */
    public static final int PUSH_TYPE_STAND_IN = 0;

    public static void registerPush(Application application, Activity activity, String jytId) {
        if (Validators.isEmpty(jytId)) {
            dealToken(false, PUSH_TYPE_STAND_IN, "", "用户id为空");
            dealBind(false, "用户id为空");
            return;
        }
        dealToken(true, PUSH_TYPE_STAND_IN, UUIDUtils.createId(), "");
        dealBind(true, "");
    }

    /**
     * @param keepToken false时同时丢弃本机的推送token
     */
    public static void unBindPush(Context context, String jytId, boolean keepToken, CommonCallback callback) {
        if (!keepToken) {
            SocketHelper.pushToken = null;
        }
        if (callback != null) {
            callback.onSuccess(new Results(true, ""));
        }
    }

    public static void dealBind(boolean success, String errMsg) {
        LogUtils.debug(TAG, "推送绑定" + (success ? "成功" : "失败：" + errMsg));
    }

    public static void dealUnbind(boolean success, String errMsg) {
        LogUtils.debug(TAG, "推送解绑" + (success ? "成功" : "失败：" + errMsg));
    }

    /**
     * 拿到推送token时保存到 SocketHelper.pushToken
     */
    public static void dealToken(boolean success, int pushType, String token, String errMsg) {
        if (success && !Validators.isEmpty(token)) {
            SocketHelper.pushToken = token;
        }
        LogUtils.debug(TAG, "推送token（通道" + pushType + "）" + (success ? "获取成功" : "获取失败：" + errMsg));
    }
}
