/*
 * Receives the Results of a failed request so the caller can report the failure.
 */
package com.velvotro.landing.interfaces;

import com.velvotro.landing.entity.Results;

/**
 * 请求失败回调，在主线程执行
 */
public interface AsyncTaskFailCallback {

    void failCallback(Results results);
}
