// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UpProgressHandler (type only).
package com.qiniu.android.storage;

public interface UpProgressHandler {
}
