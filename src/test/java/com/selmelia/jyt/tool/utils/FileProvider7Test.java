/*
 * Checks that FileProvider7 maps a file under the app's external files directory to a content URI
 * of the app's provider. The URI must read back the file's bytes, and setIntentDataAndType must
 * put that same URI on the intent and grant write permission when its last argument is true.
 */
package com.selmelia.jyt.tool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileProvider7Test {

    @Test
    public void givesAReadableContentUriUnderTheAppProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), "docs/a.txt");
        // Files.write does not create parent directories, so docs is made first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "hello".getBytes());

        Uri uri = FileProvider7.getUriForFile(app, file);
        assertEquals("content", uri.getScheme());
        assertEquals("uni.UNIE7C83A7.provider.JytFileProvider", uri.getAuthority());
        // Reading through the content resolver shows the provider actually serves the file, not
        // just a well-formed URI.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals("hello", new String(in.readAllBytes()));
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        FileProvider7.setIntentDataAndType(app, intent, "text/plain", file, true);
        assertEquals(uri, intent.getData());
        // The true argument is what adds the write grant; the intent has no other flags set.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
    }
}
