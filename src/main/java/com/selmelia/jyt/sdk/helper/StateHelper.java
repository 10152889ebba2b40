package com.selmelia.jyt.sdk.helper;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.entity.StateBean;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.velvotro.landing.entity.Params;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户在线状态：内存缓存，服务器查询后更新
 */
public class StateHelper {

    private static final Map<String, StateBean> stateCache = new ConcurrentHashMap<>();

    /**
     * 缓存中已有的状态，没有时为空Map
     */
    public static Map<String, StateBean> getLocalUserStates(List<String> userIds) {
        Map<String, StateBean> states = new HashMap<>();
        if (Validators.isEmpty(userIds)) {
            return states;
        }
        for (String userId : userIds) {
            StateBean state = userId == null ? null : stateCache.get(userId);
            if (state != null) {
                states.put(userId, state);
            }
        }
        return states;
    }

    /**
     * 查询用户状态，成功时Results的对象为 Map&lt;用户id, StateBean&gt;
     *
     * @param rsync 为false且状态都已缓存时直接返回缓存，不再请求服务器
     */
    public static void getUserStates(Context context, boolean showProgress, String jytId, List<String> userIds, boolean rsync,
                                     final CommonCallback callback) {
        if (Validators.isEmpty(userIds)) {
            callback.onSuccess(new Results(true, "", new HashMap<String, StateBean>()));
            return;
        }
        if (!rsync) {
            Map<String, StateBean> local = getLocalUserStates(userIds);
            if (local.size() == userIds.size()) {
                callback.onSuccess(new Results(true, "", local));
                return;
            }
        }
        BaseHttpTask task = new BaseHttpTask(context, showProgress, 2);
        task.setAsyncTaskDataCallback(json -> {
            Map<String, StateBean> states = new HashMap<>();
            JSONArray array = json.getJSONArray("states");
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String userId = item == null ? null : item.getString("userId");
                    if (Validators.isEmpty(userId)) {
                        continue;
                    }
                    StateBean state = new StateBean();
                    state.setUserId(userId);
                    state.setOnline(item.getBooleanValue("online"));
                    states.put(userId, state);
                }
            }
            stateCache.putAll(states);
            return states;
        });
        task.setAsyncTaskSuccessCallback(callback::onSuccess);
        task.setAsyncTaskFailCallback(callback::onFailed);
        Map<String, Object> params = new HashMap<>();
        params.put("jytUserId", jytId);
        params.put("userIds", String.join(",", userIds));
        task.execute(new Params(JytEnvConfigs.getInstance().getOpenApi() + "/api/user/getUserStates.htm"), new Params(params));
    }
}
