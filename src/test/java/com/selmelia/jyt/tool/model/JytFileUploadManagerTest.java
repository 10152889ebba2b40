/*
 * Exercises JytFileUploadManager.uploadFile against the test server for each storage mode: 1
 * (Qiniu), 2 (Tianyi) and 3 (Huawei), plus the optional image check. configure must run first in
 * every test; it writes env_configs pointing at the server, re-runs the SDK's onCreate and loads
 * the upload configuration for the chosen mode. upload turns the callback into a blocking call
 * that returns failures too, and file writes deterministic random bytes, so each upload is judged
 * by comparing the server's stored bytes with the local file.
 */
package com.selmelia.jyt.tool.model;

import static com.velvotro.landing.TestSupport.await;
import static com.velvotro.landing.TestSupport.into;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class JytFileUploadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Points the SDK at the stand-in (open API and Qiniu upload host) and loads the upload configuration. */
    public static void configure(Application app, int yunMode) {
        String base = server().getBaseUrl();
        PreferenceModel.instance(app).putString("env_configs", "{\"env\":3,\"openApi\":\"" + base
                + "\",\"upDomain\":\"127.0.0.1:" + server().getPort() + "\"}");
        JytApplication.getInstance(app).onCreate();
        // The mode is set on the server before getServerAppUpdate, because that request's answer
        // carries it into the upload configuration.
        server().setYunMode(yunMode);
        AtomicReference<Results> loaded = new AtomicReference<>();
        JytEnvConfigs.getServerAppUpdate(into(loaded));
        assertTrue(await(loaded).isSuccess());
        // Unlike JytEnvConfigsTest, no polling is done here: the upload flag must already be true
        // once the callback has reported.
        assertTrue(JytFileUploadManager.configRequestSuccess);
    }

    private Results upload(String path, String key, int tokenMode, boolean checkImage) {
        AtomicReference<Results> result = new AtomicReference<>();
        JytFileUploadManager.uploadFile(app, checkImage, path, key, tokenMode, "u1", into(result), null);
        return await(result);
    }

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes the content repeatable: the same size always gives the same
        // bytes.
        new Random(size).nextBytes(data);
        File file = folder.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void qiniuUploadFetchesATokenAndRefreshesAnExpiredOneOnce() throws Exception {
        configure(app, 1);
        File first = file("a.bin", 2048);
        Results results = upload(first.getPath(), "/upload/chat/a.bin", JytFileUploadManager.COMMON_TOKEN, false);
        assertTrue(results.getMessage(), results.isSuccess());
        assertEquals("/upload/chat/a.bin", results.getObject());
        // The server keeps the key without its leading slash, so /upload/chat/a.bin is looked up
        // as upload/chat/a.bin.
        assertArrayEquals(Files.readAllBytes(first.toPath()), server().getStoredFile("upload/chat/a.bin"));

        // The server now rejects the token the app still holds: it refreshes the token and retries.
        String oldToken = JytFileUploadManager.upToken;
        server().expireAllTokens();
        File second = file("b.bin", 100);
        assertTrue(upload(second.getPath(), "/upload/chat/b.bin", JytFileUploadManager.COMMON_TOKEN, false).isSuccess());
        // Success together with a changed token shows that the rejected upload led to a new token
        // and a retry with it.
        assertNotEquals(oldToken, JytFileUploadManager.upToken);
        assertArrayEquals(Files.readAllBytes(second.toPath()), server().getStoredFile("upload/chat/b.bin"));

        // With mode 1, a net-disk token request ends in a failure message instead of an upload.
        Results netDisk = upload(second.getPath(), "/upload/chat/c.bin", JytFileUploadManager.NET_DISK_TOKEN, false);
        assertFalse(netDisk.isSuccess());
        assertEquals("当前上传模式暂不支持", netDisk.getMessage());
    }

    @Test
    public void huaweiUploadPutsSmallFilesWholeAndLargeOnesInParts() throws Exception {
        configure(app, 3);
        File small = file("s.jpg", 1000);
        assertTrue(upload(small.getPath(), "/dir/s.jpg", JytFileUploadManager.COMMON_TOKEN, false).isSuccess());
        assertArrayEquals(Files.readAllBytes(small.toPath()), server().getStoredFile("dir/s.jpg"));

        // This is one byte past 10 × 1024 × 1024 = 10,485,760. The parts the manager sends must
        // add up on the server to exactly these 10,485,761 bytes.
        File large = file("l.bin", 10 * 1024 * 1024 + 1);
        Results results = upload(large.getPath(), "/dir/l.bin", JytFileUploadManager.COMMON_TOKEN, false);
        assertTrue(results.getMessage(), results.isSuccess());
        assertArrayEquals(Files.readAllBytes(large.toPath()), server().getStoredFile("dir/l.bin"));

        // The path lies in an existing folder, but the file itself is never created, so uploadFile
        // must fail with its missing-file message.
        Results missing = upload(new File(folder.getRoot(), "none.jpg").getPath(), "/dir/none.jpg",
                JytFileUploadManager.COMMON_TOKEN, false);
        assertFalse(missing.isSuccess());
        assertEquals("本地文件不存在", missing.getMessage());
    }

    @Test
    public void tianyiUploadStoresTheFile() throws Exception {
        configure(app, 2);
        File file = file("t.txt", 500);
        Results results = upload(file.getPath(), "/upload/t.txt", JytFileUploadManager.COMMON_TOKEN, false);
        assertTrue(results.getMessage(), results.isSuccess());
        assertEquals("/upload/t.txt", results.getObject());
        assertArrayEquals(Files.readAllBytes(file.toPath()), server().getStoredFile("upload/t.txt"));
    }

    @Test
    public void imageCheckPassesValidImagesAndStopsRejectedOnes() throws Exception {
        configure(app, 1);
        // The path is relative to the working directory, so this test only finds the PNG when run
        // from the module root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/icon_qita.png"));
        File image = folder.newFile("ok.png");
        Files.write(image.toPath(), png);
        assertTrue(upload(image.getPath(), "/img/ok.png", JytFileUploadManager.COMMON_TOKEN, true).isSuccess());

        // After this the server's image check rejects these exact bytes, so the same file now
        // fails the check.
        server().banImage(png);
        Results rejected = upload(image.getPath(), "/img/bad.png", JytFileUploadManager.COMMON_TOKEN, true);
        assertFalse(rejected.isSuccess());
        assertEquals("图片包含违规内容", rejected.getMessage());
        // A rejected image is never stored, which shows the check runs before the upload.
        assertNull(server().getStoredFile("img/bad.png"));
    }
}
