// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UpCancellationSignal (type only).
package com.qiniu.android.storage;

public interface UpCancellationSignal {
}
