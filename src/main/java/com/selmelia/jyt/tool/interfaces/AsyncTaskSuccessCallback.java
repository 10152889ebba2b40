/*
 * Receives successful request results converted by the SDK BaseHttpTask wrapper.
 */
package com.selmelia.jyt.tool.interfaces;

import com.selmelia.jyt.tool.entity.Results;

/**
 * 请求成功回调，在主线程执行
 */
public interface AsyncTaskSuccessCallback {

    void successCallback(Results result);
}
