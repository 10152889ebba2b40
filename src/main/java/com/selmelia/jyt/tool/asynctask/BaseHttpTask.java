/*
 * Wraps the application's own BaseHttpTask so SDK callers use SDK callback and Results types. Each
 * setter forwards to the wrapped task, and the success and fail setters put an adapter in between
 * that converts the wrapped Results before calling the SDK callback. Set the request type and
 * callbacks before execute, which passes the params straight through.
 */
package com.selmelia.jyt.tool.asynctask;

import android.content.Context;

import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;

/**
 * SDK的网络请求：由应用的BaseHttpTask发送（模式 0/1/2 相同），结果转换为SDK的Results
 */
public class BaseHttpTask {

    private final com.velvotro.landing.asynctask.BaseHttpTask task;

    public BaseHttpTask(Context context, boolean isShowProgressDialog, int mode) {
        task = new com.velvotro.landing.asynctask.BaseHttpTask(context, isShowProgressDialog, mode);
    }

    public void setRequestType(int requestType) {
        task.setRequestType(requestType);
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback callback) {
        // The lambda captures the SDK callback and converts on every call, so the SDK interface
        // never sees the application's Results type.
        task.setAsyncTaskSuccessCallback(results -> callback.successCallback(toResults(results)));
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback callback) {
        task.setAsyncTaskFailCallback(results -> callback.failCallback(toResults(results)));
    }

    /**
     * The data callback uses the application's interface directly, so it is forwarded without
     * conversion.
     */
    public void setAsyncTaskDataCallback(AsyncTaskDataCallback callback) {
        task.setAsyncTaskDataCallback(callback);
    }

    /**
     * params[0]：URL；params[1]：请求参数Map
     */
    public void execute(Params... params) {
        task.execute(params);
    }

    /**
     * Copies success, message and object one by one; the payload object is passed on as the same
     * reference.
     */
    private static Results toResults(com.velvotro.landing.entity.Results results) {
        return new Results(results.isSuccess(), results.getMessage(), results.getObject());
    }
}
