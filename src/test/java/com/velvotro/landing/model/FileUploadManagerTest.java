/*
 * Robolectric tests for FileUploadManager.uploadFile and getNetDiskToken against the TestSupport
 * server. upload() turns the callback into one Results, and await blocks until that result is set.
 * JytFileUploadManagerTest.configure picks the upload mode. JytFileUploadManager keeps upToken and
 * tokenExpireTimeMap as statics, so tests reset or seed them before each upload that depends on
 * them. Space tokens are cached in company_space rows keyed by user u1 and unit n1.
 */
package com.velvotro.landing.model;

import static com.velvotro.landing.TestSupport.await;
import static com.velvotro.landing.TestSupport.login;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.jyt.tool.model.JytFileUploadManager;
import com.selmelia.jyt.tool.model.JytFileUploadManagerTest;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.interfaces.CommonCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class FileUploadManagerTest {

    /**
     * Files made here are removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        login();
    }

    /**
     * Every upload runs for user u1 and passes null as the last argument. compareAndSet keeps only
     * the first result, so a second callback cannot replace it.
     */
    private Results upload(boolean image, File file, String key, int tokenMode, String unitId, String spaceId) {
        AtomicReference<Results> result = new AtomicReference<>();
        FileUploadManager.uploadFile(app, image, file.getPath(), key, tokenMode, "u1", unitId, spaceId, new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                result.compareAndSet(null, results);
            }

            @Override
            public void onFailed(Results results) {
                result.compareAndSet(null, results);
            }
        }, null);
        return await(result);
    }

    private File file(byte[] content) throws Exception {
        return Files.write(folder.newFile().toPath(), content).toFile();
    }

    /**
     * Asks the test server itself for a token, so the token is one the server accepts. The s2 case
     * relies on two calls giving different tokens: if they were equal, the expired token would
     * look like the valid cached one.
     */
    private static String issuedToken() throws Exception {
        Request request = new Request.Builder().url(server().getBaseUrl() + "/api/netdisk/createToken.htm")
                .post(new FormBody.Builder().add("token", "token-1").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string()).getJSONObject("data").getString("token");
        }
    }

    /**
     * The expire value is in milliseconds and is compared with System.currentTimeMillis() in the
     * tests below.
     */
    private static void cacheSpaceToken(String spaceId, String token, long expire) {
        DBHelper.getDatabase().execSQL("INSERT OR REPLACE INTO company_space (user_id, unit_id, space_id, space_upload_token,"
                + " space_upload_token_expire) VALUES (?, ?, ?, ?, ?)", new Object[]{"u1", "n1", spaceId, token, expire});
    }

    @Test
    public void publicQiniuUploadUsesTheSpacesCachedTokenOrFetchesOne() throws Exception {
        // Mode 1 is the path the test name calls public Qiniu upload; mode 3 in
        // otherModesGoThroughTheToolUpload takes the tool upload instead.
        JytFileUploadManagerTest.configure(app, 1);
        String valid = issuedToken(), expired = issuedToken();
        // s1 expires an hour from now; s2 expired a second ago.
        cacheSpaceToken("s1", valid, System.currentTimeMillis() + 3600_000);
        cacheSpaceToken("s2", expired, System.currentTimeMillis() - 1000);
        File file = file("alpha".getBytes());
        // The three cases are a valid cached token (s1), an expired cached token (s2) and a space
        // with no row at all (none).
        String[][] cases = {{"s1", "disk/a.txt"}, {"s2", "disk/b.txt"}, {"none", "disk/c.txt"}};
        for (String[] c : cases) {
            // Clears the static token left by the previous case, so each case starts with no token
            // held.
            JytFileUploadManager.resetToken();
            Results results = upload(false, file, "/" + c[1], 0, "n1", c[0]);
            assertTrue(c[0] + ": " + results.getMessage(), results.isSuccess());
            // The key is passed with a leading slash and comes back without it: "/disk/a.txt"
            // gives "disk/a.txt".
            assertEquals(c[1], results.getObject());
            assertArrayEquals("alpha".getBytes(), server().getStoredFile(c[1]));
            boolean cached = valid.equals(JytFileUploadManager.upToken) || expired.equals(JytFileUploadManager.upToken);
            // Only s1 may end up holding a cached token; s2 and none must have fetched a new one
            // from the server.
            assertEquals(c[0], c[0].equals("s1"), cached);
        }

        // The server rejects the token the app still holds: a new one is fetched and the upload retried once.
        server().expireAllTokens();
        // This token is still held by the app but is now rejected by the server.
        String old = JytFileUploadManager.upToken;
        Results retried = upload(false, file, "/disk/d.txt", 0, "n1", "none");
        assertTrue(retried.getMessage(), retried.isSuccess());
        // The retry must have replaced the rejected token with a new one.
        assertNotEquals(old, JytFileUploadManager.upToken);
        assertArrayEquals("alpha".getBytes(), server().getStoredFile("disk/d.txt"));
    }

    @Test
    public void aRefreshWithAnEmptyTokenLeavesTheNextUploadToFetchOne() throws Exception {
        JytFileUploadManagerTest.configure(app, 1);
        // Seeds a held token with an expire value of 1 in the map, before the refresh below runs.
        JytFileUploadManager.upToken = "old";
        JytFileUploadManager.tokenExpireTimeMap.put("old", 1L);
        // A one-off server on a free local port that answers every path with success and an empty
        // token.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "{\"success\":\"1\",\"data\":{\"token\":\"\",\"expireTime\":1}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // Points open_api_url in every website_config row at that server, so the refresh asks it
        // for the token.
        DBHelper.getDatabase().execSQL("UPDATE website_config SET open_api_url = ?",
                new Object[]{"http://127.0.0.1:" + empty.getAddress().getPort()});
        AtomicReference<Results> refreshed = new AtomicReference<>();
        FileUploadManager.getNetDiskToken(app, "u1", "n1", "none", new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                refreshed.set(results);
            }

            @Override
            public void onFailed(Results results) {
                refreshed.set(results);
            }
        });
        // The refresh reports success even though the token it got is empty.
        assertTrue(await(refreshed).isSuccess());
        empty.stop(0);

        // The upload below must still reach server() and succeed, so the empty token from the
        // refresh must not be used as it is.
        login();
        Results results = upload(false, file("beta".getBytes()), "/disk/e.txt", 0, "n1", "none");
        assertTrue(results.getMessage(), results.isSuccess());
        assertArrayEquals("beta".getBytes(), server().getStoredFile("disk/e.txt"));
    }

    @Test
    public void publicUploadWithoutUnitOrSpaceFetchesAToken() throws Exception {
        JytFileUploadManagerTest.configure(app, 1);
        JytFileUploadManager.resetToken();
        File file = file("public".getBytes());
        // With no unit or space there is no company_space row to read, so the token has to be
        // fetched.
        Results results = upload(false, file, "/pub/p.txt", 0, null, null);
        assertTrue(results.getMessage(), results.isSuccess());
        assertArrayEquals("public".getBytes(), server().getStoredFile("pub/p.txt"));
    }

    @Test
    public void imagesAreCheckedFirstAndABannedOneIsNotUploaded() throws Exception {
        JytFileUploadManagerTest.configure(app, 1);
        // Uses a real PNG from the app's resources for the image check.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/icon_wdqz.png"));
        File image = file(png);
        assertTrue(upload(true, image, "/img/ok.png", 0, "n1", "s1").isSuccess());
        assertArrayEquals(png, server().getStoredFile("img/ok.png"));

        // From here on the server rejects these exact bytes as an image.
        server().banImage(png);
        Results rejected = upload(true, image, "/img/bad.png", 0, "n1", "s1");
        assertFalse(rejected.isSuccess());
        assertEquals("图片包含违规内容", rejected.getMessage());
        // Nothing is stored under the new key: the check runs before the upload, so a banned image
        // never gets uploaded.
        assertNull(server().getStoredFile("img/bad.png"));
    }

    @Test
    public void otherModesGoThroughTheToolUpload() throws Exception {
        // Mode 3 with tokenMode 1 goes through the tool upload. Here the returned object keeps the
        // leading slash ("/hw/h.txt"), unlike mode 1, which strips it.
        JytFileUploadManagerTest.configure(app, 3);
        File file = file("huawei".getBytes());
        Results results = upload(false, file, "/hw/h.txt", 1, "n1", "s1");
        assertTrue(results.getMessage(), results.isSuccess());
        assertEquals("/hw/h.txt", results.getObject());
        assertArrayEquals("huawei".getBytes(), server().getStoredFile("hw/h.txt"));

        // In mode 3, tokenMode 0 is rejected with this message and nothing is uploaded.
        Results netDisk = upload(false, file, "/hw/n.txt", 0, "n1", "s1");
        assertFalse(netDisk.isSuccess());
        assertEquals("还没适配网盘上传", netDisk.getMessage());
    }
}
