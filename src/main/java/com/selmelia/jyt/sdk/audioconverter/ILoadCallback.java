/*
 * Callbacks that report whether a load succeeded or which exception failed it.
 */
package com.selmelia.jyt.sdk.audioconverter;

/**
 * @description 加载回调
 */
public interface ILoadCallback {
    void onSuccess();
    void onFailure(Exception error);
}
