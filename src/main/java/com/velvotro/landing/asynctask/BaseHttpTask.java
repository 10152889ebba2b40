/*
 * Sends one HTTP request through OkHttp and hands its outcome to the caller on the main thread.
 * execute checks the URL against a blacklist and shows a progress dialog. doHttpRequest checks the
 * network and reads the URL and parameter map. doOkHttpAsyn prepares the parameters for the
 * current mode and sends a POST or GET with a callback. Every outcome becomes a Results object:
 * onResp turns the response JSON into one, and onPostExecute routes it to the success or fail
 * callback, or to a toast. Options and callbacks are fields read during the request, so set them
 * before execute.
 */
package com.velvotro.landing.asynctask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.HttpUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ProgressDialogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.okHttp.OkHttpClientManager;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.apache.commons.lang.StringUtils;

/**
 * 网络请求的公共框架
 */
public class BaseHttpTask {

    public static final String TAG = "BaseHttpTask";

    private final Context context;

    /**
     * Turns the flattened response JSON into the data stored in a successful Results; when it is
     * null or throws, that data is null but the result still counts as a success.
     */
    private AsyncTaskDataCallback asyncTaskDataCallback;

    // 回调接口：如果请求失败，优先此接口，如果为null，则以toastMessage的方式显示
    private AsyncTaskFailCallback asyncTaskFailCallback;

    // 回调接口：如果请求成功，优先此接口，如果为null，则以toastMessage的方式显示
    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;

    /**
     * Bound to the main looper, so onPostExecute can dismiss the dialog and run callbacks on the
     * UI thread whichever thread the OkHttp callbacks arrive on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 是否允许取消，默认可以取消
     */
    private boolean cancelable = true;

    /**
     * 是否需要等待圆圈，默认需要
     */
    private boolean isShowProgressDialog = true;

    /**
     * 弹出等待圆圈的时提醒的文字信息
     */
    private String tip = "请稍候...";

    /**
     * 是否需要加入公有请求参数，默认加入
     */
    private boolean needCommonParam = true;

    /**
     * 请求模式，默认LANDING
     */
    public static final int LANDING = 0;
    /**
     * The mode is passed to HttpUtils.addCommonParams, getMultiParams, getParams and to postAsyn,
     * so it selects how parameters are built and encoded; no value is checked here.
     */
    public static final int JYT_OPEN = 1;
    public static final int JYT_OPEN_API = 2;
    private int mode = LANDING;

    /**
     * userAgent
     */
    private String userAgent = StringUtils.EMPTY;

    /** 连接超时时间 */
    private int connectTimeout = 30;

    /** 读取超时时间 */
    private int readTimeout = 30;

    /** 写入超时时间 */
    private int writeTimeout = 30;

    /** 请求类型，默认0 */
    private int requestType = 0;

    /** 是否是post请求 */
    private boolean isPost = true;

    /**
     * Every constructor leaves the three timeouts at 30, POST on and common parameters on; this
     * one also keeps LANDING mode and the default tip.
     */
    public BaseHttpTask(Context context, boolean isShowProgressDialog) {
        this.context = context;
        this.mode = LANDING;
        this.isShowProgressDialog = isShowProgressDialog;
    }

    public BaseHttpTask(Context context, boolean isShowProgressDialog, int mode) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
        this.mode = mode;
    }

    public BaseHttpTask(Context context, boolean isShowProgressDialog, String tip) {
        this.context = context;
        this.mode = LANDING;
        this.isShowProgressDialog = isShowProgressDialog;
        this.tip = tip;
    }

    /**
     * The userAgent is passed on both the POST and the GET path.
     */
    public BaseHttpTask(Context context, boolean isShowProgressDialog, int mode, String userAgent) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
        this.mode = mode;
        this.userAgent = userAgent;
    }

    /**
     * Passed only to postAsyn; a GET request ignores it, as it does the three timeouts.
     */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    /**
     * 是否是post请求
     * @param isPost
     */
    public void setPost(boolean isPost) {
        this.isPost = isPost;
    }


    /**
     * A null map is replaced by an empty one, so the HttpUtils helpers below always receive a map.
     */
    private void doOkHttpAsyn(String urlStr, Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (needCommonParam) {
            HttpUtils.addCommonParams(params, mode);
        }
        try {
            // Each of the four outcomes ends in onPostExecute with a non-null Results. The three
            // transport failures set the failure flag, which sets them apart from a server
            // rejection flagged in onResp.
            OkHttpClientManager.ResultCallback callback = new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                    LogUtils.error(TAG, "onError:" + e.getMessage());
                    Results results = new Results(false, "请求错误", false);
                    results.setFailure(true);
                    onPostExecute(results);
                }

                @Override
                public void onResponse(String okHttpResp) {
                    LogUtils.debug(TAG, "okHttpResp:" + okHttpResp);
                    Results results = onResp(okHttpResp);
                    onPostExecute(results);
                }

                @Override
                public void onTimeout(Request request) {
                    LogUtils.error(TAG, "请求超时");
                    Results results = new Results(false, "请求超时，请稍后重试", false);
                    results.setFailure(true);
                    onPostExecute(results);
                }

                @Override
                public void onConnectException() {
                    LogUtils.error(TAG, "连接异常");
                    Results results = new Results(false, "服务器开小差了，请稍后重试", false);
                    results.setFailure(true);
                    onPostExecute(results);
                }
            };

            HttpUtils.deleteEmptyParam(params);
            Map mapParams = HttpUtils.getMultiParams(mode, params);
            String encryptParam = HttpUtils.getParams(mode, mapParams);
            // urlWithParams is only logged; the request itself goes to urlStr with mapParams.
            String urlWithParams = urlStr + "?" + encryptParam;
            LogUtils.debug(TAG, "是否是post请求" + isPost + "，请求方式：" + requestType + "，" + (Validators.isEmpty(userAgent) ? StringUtils.EMPTY : ("userAgent：" + userAgent + "，接口地址：")) + urlWithParams);
            if (isPost) {
                // postAsyn receives both the mode-specific mapParams and the raw params map.
                OkHttpClientManager.postAsyn(mode, requestType, urlStr, callback, mapParams, params, userAgent, connectTimeout, readTimeout, writeTimeout);
            } else {
                OkHttpClientManager.getAsync(urlStr, callback, mapParams, userAgent);
            }

        } catch (Exception e) {
            // An exception while building or sending the request is reported through the same
            // onPostExecute path, which still reaches the main thread through the handler.
            e.printStackTrace();
            onPostExecute(new Results(false, "请求异常"));
        }
    }

    /**
     * Returns null once the request has been handed to OkHttp, and the real result then arrives
     * through the callbacks in doOkHttpAsyn, which also reports a failure to build or dispatch the
     * request. A non-null value is returned only when the network is unavailable, the URL is empty
     * or reading the parameters throws, so that failure is reported right away.
     */
    private Results doHttpRequest(Params... params) {
        // The dialog shown in execute is already up; returning a Results here lets onPostExecute
        // dismiss it.
        if (!ContextUtils.isNetworkAvailable(context)) {
            return new Results(false, "网络不可用，请检查网络设置");
        }
        Results resultEntity = null;
        try {
            String fullUrl = (String) params[0].getObject();
            if (Validators.isEmpty(fullUrl)) {
                return new Results(false, "请求异常");
            }

            Map<String, Object> requestParamsMap = null;
            // Only the second Params is read as the request map; with a single Params the request
            // carries an empty map plus any common parameters.
            if (params.length > 1) {// 请求参数为第二个参数
                requestParamsMap = (Map<String, Object>) params[1].getObject();
            } else {
                requestParamsMap = new HashMap<String, Object>();
            }

            doOkHttpAsyn(fullUrl, requestParamsMap);

        } catch (Exception e) {
            resultEntity = new Results(false, "请求异常");
            e.printStackTrace();
        }
        return resultEntity;
    }

    /**
     * Never returns null. For {"success":"1","message":"ok","data":{"id":5}} the object becomes
     * {"success":"1","message":"ok","id":5} and is passed to the data callback. Any success value
     * other than "1" or "true", including a missing one, gives a failed result holding the raw
     * text.
     */
    private Results onResp(String okHttpResp) {
        Results resultEntity = null;

        if (StringUtils.isEmpty(okHttpResp)) {
            resultEntity = new Results(false, "连接服务器失败");
        } else {//返回json字符串
            LogUtils.debug("debug.out", okHttpResp);
            try {
                JSONObject respObject = JSON.parseObject(okHttpResp);
                String success = respObject.getString("success");
                // message is read before data is merged, so a message key inside data does not
                // change it, though it does overwrite the top-level key passed to the data
                // callback.
                String message = JsonEntityUtils.getNotNullString(respObject, "message");
                if ("1".equals(success) || "true".equals(success)) {
                    Object object = respObject.get("data");
                    // 如果是data存在data字段，把data字段下的所有对象放入respObject中，
                    // 如果是data是集合数据，则不切换到respObject中
                    if (object != null && object instanceof JSONObject) {
                        JSONObject dataObject = (JSONObject) object;
                        // An empty data object, or data that is an array, stays under the data
                        // key.
                        if (dataObject.size() > 0) {
                            respObject.remove("data");
                            for (Map.Entry<String, Object> entry : dataObject.entrySet()) {
                                respObject.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    Object result = null;
                    if (asyncTaskDataCallback != null) {
                        try {
                            result = asyncTaskDataCallback.dataCallback(respObject);
                        } catch (Exception e) {
                            // The exception is only printed; result stays null and the result
                            // below is still a success.
                            e.printStackTrace();
                        }
                    }
                    resultEntity = new Results(true, message, result);
                } else {
                    resultEntity = new Results(false, message, okHttpResp);
                    // The work flag marks a reply the server sent but rejected, apart from
                    // transport failures (failure flag) and unparsable replies (neither flag).
                    resultEntity.setWork(true);
                }
            } catch (Exception e) {
                LogUtils.error("error.out", e);
                e.printStackTrace();
                // Reached when the text is not valid JSON or reading its fields throws.
                resultEntity = new Results(false, "服务器返回数据错误");
            }
        }
        return resultEntity;

    }

    /**
     * 处理请求结果
     * @param result 请求后返回的结果
     */
    private void onPostExecute(final Results result) {
        // Only doHttpRequest returns null, after the request was sent, so the callback result
        // follows later.
        if (result == null) {// 结果为null时，等待异步回调处理
            return;
        }
        // 在主线程中执行
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The same flag that made execute show the dialog decides whether it is dismissed
                // here.
                if (isShowProgressDialog) {
                    ProgressDialogUtils.instance(getContext()).dismiss(getContext());// 关闭圆圈
                }
                if (result.isSuccess()) {// 如果请求成功
                    if (asyncTaskSuccessCallback != null) {
                        asyncTaskSuccessCallback.successCallback(result);
                    } else {// 以toast方式提醒用户操作成功
                        // Without a success callback, a task created without a progress dialog
                        // shows nothing at all.
                        if (isShowProgressDialog && !Validators.isEmpty(result.getMessage())) {
                            ToastUtils.displayTextShort(2, result.getMessage());
                        }
                    }
                } else {// 如果请求失败
                    if (asyncTaskFailCallback != null) {
                        asyncTaskFailCallback.failCallback(result);
                    } else {// 以toast方式提醒用户操作失败
                        if (isShowProgressDialog && !Validators.isEmpty(result.getMessage())) {
                            ToastUtils.displayTextShort(0, result.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * 执行网络请求
     * @param params params中包含了请求的参数
     */
    public void execute(Params... params) {
        // params must hold at least one element whose object is the URL; an empty array throws
        // here, before any handler is in place.
        String urlStr = (String) params[0].getObject();

        if (HttpUtils.checkBlackList(urlStr)) {
            LogUtils.debug(TAG, "url地址：" + urlStr + "是黑名单里的接口，不请求");
            // A blacklisted URL gets no dialog, no request and no callback of any kind.
            return;
        }

        // The dialog is shown before the network check, and every path after this ends in
        // onPostExecute, which dismisses it.
        if (isShowProgressDialog) {
            ProgressDialogUtils.instance(getContext()).show(tip, cancelable);
        }

        // Non-null only for failures found before sending; otherwise the result arrives later
        // through the OkHttp callback.
        Results resultEntity = doHttpRequest(params);

        onPostExecute(resultEntity);
    }


    public void setAsyncTaskDataCallback(AsyncTaskDataCallback asyncTaskDataCallback) {
        this.asyncTaskDataCallback = asyncTaskDataCallback;
    }


    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }


    public Context getContext() {
        return context;
    }

    /**
     * Read only when execute shows the dialog, so it must be set before execute.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Read in doOkHttpAsyn; when false, HttpUtils.addCommonParams is skipped for this request.
     */
    public void setNeedCommonParam(boolean needCommonParam) {
        this.needCommonParam = needCommonParam;
    }
}
