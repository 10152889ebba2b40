/*
 * Keeps the signed-in chat user's id, name and avatar in static fields, and maps business user ids
 * to chat user ids through the open API. The lookup is asynchronous: a BaseHttpTask posts
 * appUserId and mapType, takes jytUserId from the response, and passes the result to the caller's
 * CommonCallback.
 */
package com.selmelia.jyt.sdk.helper;

import android.content.Context;

import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.utils.JsonEntityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK的当前用户
 */
public class JytUserHelper {

    /**
     * These three are shared static state with no locking; clearCurUserData sets all of them to
     * null together.
     */
    public static String curJytId;

    public static String curJytName;

    public static String curJytAvatar;

    public static void clearCurUserData() {
        curJytId = null;
        curJytName = null;
        curJytAvatar = null;
    }

    /**
     * 业务用户id换聊天用户id（按当前的地图类型）
     */
    public static void getJytUserId(Context context, boolean showProgress, String appUserId, CommonCallback callback) {
        // Same as the five-argument form, except that mapType comes from the current
        // JytEnvConfigs.
        getJytUserId(context, showProgress, JytEnvConfigs.getInstance().getMapType(), appUserId, callback);
    }

    /**
     * 业务用户id换聊天用户id；成功时Results的对象为聊天用户id
     */
    public static void getJytUserId(Context context, boolean showProgress, String mapType, String appUserId, CommonCallback callback) {
        BaseHttpTask task = new BaseHttpTask(context, showProgress, 2);
        // The extracted jytUserId becomes the Results object that onSuccess receives, so callers
        // cast it to String.
        task.setAsyncTaskDataCallback(json -> JsonEntityUtils.getNotNullString(json, "jytUserId"));
        task.setAsyncTaskSuccessCallback(callback::onSuccess);
        task.setAsyncTaskFailCallback(callback::onFailed);
        Map<String, Object> params = new HashMap<>();
        params.put("appUserId", appUserId);
        params.put("mapType", mapType);
        task.execute(new Params(JytEnvConfigs.getInstance().getOpenApi() + "/api/user/getJytUserId.htm"), new Params(params));
    }
}
