/*
 * Reads a whole stream into memory in 4096-byte chunks and decodes it as one string.
 */
package com.selmelia.andframe.bigapple.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * Reads the stream to its end and decodes it with the given encoding. The stream is not closed.
     */
    public static String toString(InputStream in, String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // An unknown encoding name throws UnsupportedEncodingException, an IOException, only after
        // all bytes have been read.
        return out.toString(encoding);
    }
}
