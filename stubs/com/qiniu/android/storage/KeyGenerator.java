// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.KeyGenerator (record key of a resumable upload).
package com.qiniu.android.storage;

import java.io.File;

public interface KeyGenerator {
    String gen(String key, File file);

    String gen(String key, String id);
}
