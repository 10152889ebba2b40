/*
 * Checks that JytEnvConfigs.setConfigs fetches the server configuration from the open API in its
 * EnvParam, keeps it in memory and under env_configs in preferences, and then starts a second
 * request that fills JytFileUploadManager's static upload settings. It also checks that an empty
 * open API fails at once without that second request. setUp initializes the SDK before each test,
 * and the tests then reach it only through JytEnvConfigs.getInstance().
 */
package com.selmelia.jyt.tool.entity;

import static com.velvotro.landing.TestSupport.await;
import static com.velvotro.landing.TestSupport.into;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.model.JytFileUploadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class JytEnvConfigsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        JytApplication.getInstance(app).onCreate();
    }

    static EnvParam envParam(String openApi) {
        // Only openApi varies between tests and decides where requests go: the server's base URL
        // for success, or the empty string for the failure case.
        return new EnvParam(false, JytEnvConfigs.CUSTOM_ENV, openApi, "1", 0, "示例区办公", "2.2.2", "xjoa", "uni.UNIE7C83A7");
    }

    @Test
    public void fetchesAndStoresTheServerAndUploadConfiguration() {
        // The server returns this mode in the upload configuration, where it is read back as
        // yunMode 3 further down.
        server().setYunMode(3);
        AtomicReference<Results> result = new AtomicReference<>();
        JytEnvConfigs.getInstance().setConfigs(envParam(server().getBaseUrl()), into(result));

        // await idles the main looper until the callback has stored a result, so setConfigs may
        // answer on the main thread.
        assertTrue(await(result).isSuccess());
        JytEnvConfigs configs = JytEnvConfigs.getInstance();
        assertEquals("127.0.0.1", configs.getEntryServer());
        assertEquals(server().getBaseUrl(), configs.getMp());
        assertEquals(server().getBaseUrl() + "/files", configs.getFileDomain());

        JSONObject stored = JSON.parseObject(PreferenceModel.instance(app).getString("env_configs", ""));
        assertEquals(server().getBaseUrl(), stored.getString("openApi"));
        assertEquals(3, stored.getIntValue("env"));

        // The upload configuration arrives by a second request.
        long end = System.currentTimeMillis() + 10000;
        // The await above ends with the first callback, while the upload flag is set by a later
        // request. This loop therefore idles the main looper until the flag turns true or ten
        // seconds pass, and the assertion after it reports a timeout.
        while (!JytFileUploadManager.configRequestSuccess && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(JytFileUploadManager.configRequestSuccess);
        JSONObject upload = JSON.parseObject(PreferenceModel.instance(app).getString("upload_config", ""));
        assertEquals(3, upload.getIntValue("yunMode"));
        assertEquals("bkt", upload.getString("bucket"));
        assertEquals(server().getBaseUrl(), JytFileUploadManager.endPoint);
    }

    @Test
    public void anEmptyOpenApiFailsAtOnce() {
        AtomicReference<Results> result = new AtomicReference<>();
        JytEnvConfigs.getInstance().setConfigs(envParam(""), into(result));

        // There is no await here, so the failure callback must already have run inside setConfigs
        // itself.
        assertFalse(result.get().isSuccess());
        assertEquals("获取其他业务地址失败，原因：未设置openApi", result.get().getMessage());
        assertFalse(JytFileUploadManager.configRequestSuccess);
    }
}
