// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.FileRecorder (directory for upload records).
package com.qiniu.android.storage;

import java.io.File;
import java.io.IOException;

public class FileRecorder {
    /**
     * @throws IOException when the directory does not exist and cannot be created
     */
    public FileRecorder(String directory) throws IOException {
        File dir = new File(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("mkdir failed: " + directory);
        }
    }
}
