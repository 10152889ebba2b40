package com.selmelia.jyt.tool.provider;

import androidx.core.content.FileProvider;

/**
 * 应用的文件共享Provider，授权为 uni.UNIE7C83A7.provider.JytFileProvider
 */
public class JytFileProvider extends FileProvider {
}
