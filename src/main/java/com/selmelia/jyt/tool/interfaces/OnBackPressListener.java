/*
 * Implemented by pages that handle back navigation themselves.
 */
package com.selmelia.jyt.tool.interfaces;

/**
 * 页面自行处理返回（网页关闭时调用）
 */
public interface OnBackPressListener {

    void onBackPress();
}
