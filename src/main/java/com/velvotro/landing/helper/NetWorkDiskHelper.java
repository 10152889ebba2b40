/*
 * Requests an upload token for a storage space from the open API. createToken builds one
 * BaseHttpTask and adds a data callback that turns the response JSON into a Map holding token and
 * expireTime. Success and failure go straight to the caller's CommonCallback, and the task is then
 * executed with the endpoint URL and the parameter map.
 */
package com.velvotro.landing.helper;

import android.content.Context;

import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.interfaces.CommonCallback;
import com.velvotro.landing.utils.JsonEntityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 云盘
 */
public class NetWorkDiskHelper {

    /**
     * 获取云盘空间的上传token；成功时对象为Map：token（String）、expireTime（Long，毫秒时间戳）
     *
     * @param type      token类型（1 上传）
     * @param needCommonParam 是否加入公有请求参数
     */
    public static void createToken(Context context, boolean showProgress, String openApiUrl, String userId, String unitId,
                                   String spaceId, int type, boolean needCommonParam, CommonCallback callback) {
        BaseHttpTask task = new BaseHttpTask(context, showProgress, BaseHttpTask.JYT_OPEN_API);
        task.setNeedCommonParam(needCommonParam);
        // The value this lambda returns is what reaches callback.onSuccess inside Results. A
        // missing token becomes "" rather than null.
        task.setAsyncTaskDataCallback(json -> {
            Map<String, Object> data = new HashMap<>();
            data.put("token", JsonEntityUtils.getNotNullString(json, "token"));
            // fastjson's getLongValue gives 0 when expireTime is absent, so callers cannot tell a
            // missing expiry from zero.
            data.put("expireTime", json.getLongValue("expireTime"));
            return data;
        });
        task.setAsyncTaskSuccessCallback(callback::onSuccess);
        task.setAsyncTaskFailCallback(callback::onFailed);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("unitId", unitId);
        params.put("spaceId", spaceId);
        params.put("type", type);
        // The URL goes in the first Params and the parameters in the second. The path starts with
        // '/', so a trailing slash on openApiUrl would produce a doubled slash.
        task.execute(new Params(openApiUrl + "/api/netdisk/createToken.htm"), new Params(params));
    }
}
