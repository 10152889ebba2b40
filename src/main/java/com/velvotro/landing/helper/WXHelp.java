/*
 * Fetches the login app id from the server and caches it in system preferences. requestWxConfig
 * sends a request with no parameters, and the data callback reduces the response to the appId
 * string. The success callback stores that string under WX_LOGIN_APP_ID before reporting it. An
 * empty appId and a failed request both end in WXResultCallBack.onFail. The callback may be null,
 * in which case the id is only stored.
 */
package com.velvotro.landing.helper;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.JsonEntityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信配置
 */
public class WXHelp {

    /**
     * Preference key under which the fetched app id is saved; code that reads the cached id must
     * use the same key.
     */
    public static final String WX_LOGIN_APP_ID = "wx_login_app_id";

    /**
     * 从服务器取微信AppId，存为系统属性wx_login_app_id后回调onSuccess；请求失败或AppId为空时回调onFail（主线程）
     */
    public static void requestWxConfig(Context context, String mpUrl, final PreferenceModel preferenceModel,
                                       final WXResultCallBack callBack) {
        BaseHttpTask task = new BaseHttpTask(context, false, BaseHttpTask.LANDING);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject json) throws JSONException {
                // Never returns null, so the cast in the success callback sees either the id or
                // "".
                return JsonEntityUtils.getNotNullString(json, "appId");
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                String appId = (String) results.getObject();
                // An empty id counts as failure and is not written, so any value saved earlier
                // stays in place.
                if (Validators.isEmpty(appId)) {
                    if (callBack != null) {
                        callBack.onFail();
                    }
                    return;
                }
                preferenceModel.saveSystemProperties(WX_LOGIN_APP_ID, appId, Types.STRING);
                if (callBack != null) {
                    callBack.onSuccess(appId);
                }
            }
        });
        // The failure Results is not inspected; only onFail is reported.
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                if (callBack != null) {
                    callBack.onFail();
                }
            }
        });
        Map<String, Object> params = new HashMap<>();
        // The map stays empty; it exists only because execute takes a Params for the request
        // parameters.
        task.execute(new Params(mpUrl + "/sys/getWxConfig.htm"), new Params(params));
    }

    /**
     * Result of requestWxConfig: when a callback is given, exactly one of these methods is called
     * per request.
     */
    public interface WXResultCallBack {
        void onSuccess(String appId);

        void onFail();
    }
}
