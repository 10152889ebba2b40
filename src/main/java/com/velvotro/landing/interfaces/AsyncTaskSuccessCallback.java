/*
 * Receives the Results of a successful request, whose object is the value the data callback
 * returned.
 */
package com.velvotro.landing.interfaces;

import com.velvotro.landing.entity.Results;

/**
 * 请求成功回调，在主线程执行
 */
public interface AsyncTaskSuccessCallback {

    void successCallback(Results results);
}
