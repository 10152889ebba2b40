/*
 * Receives failed request results converted by the SDK BaseHttpTask wrapper.
 */
package com.selmelia.jyt.tool.interfaces;

import com.selmelia.jyt.tool.entity.Results;

/**
 * 请求失败回调，在主线程执行
 */
public interface AsyncTaskFailCallback {

    void failCallback(Results result);
}
