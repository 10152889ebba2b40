/*
 * Pairs success and failure in one caller-facing object, as NetWorkDiskHelper uses it for both
 * task outcomes.
 */
package com.velvotro.landing.interfaces;

import com.velvotro.landing.entity.Results;

/**
 * 通用结果回调
 */
public interface CommonCallback {

    void onSuccess(Results results);

    void onFailed(Results results);
}
