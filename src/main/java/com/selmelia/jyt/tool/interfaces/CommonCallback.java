/*
 * Two-way result callback that TianYiYunManager posts to on the main thread.
 */
package com.selmelia.jyt.tool.interfaces;

import com.selmelia.jyt.tool.entity.Results;

/**
 * 通用结果回调
 */
public interface CommonCallback {

    void onSuccess(Results results);

    void onFailed(Results results);
}
