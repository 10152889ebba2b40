/*
 * Callbacks that report a converted file or the exception that stopped conversion.
 */
package com.selmelia.jyt.sdk.audioconverter;

import java.io.File;

/**
 * @description 转换回调
 */
public interface IConvertCallback {

    void onSuccess(File convertedFile);
    void onFailure(Exception error);

}
