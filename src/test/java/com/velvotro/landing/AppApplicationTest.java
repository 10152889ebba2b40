/*
 * Follows AppApplication's start twice. The Robolectric runner has already run onCreate once: the
 * database is at version 1, a 32-character unique key exists, and the seeded default region leaves
 * the SDK without an open API and with chat off. After login points region local at the test
 * server, onCreate runs again. It must keep the key, configure JytEnvConfigs from that region, and
 * switch chat off for area xjoa once the server configuration arrives.
 */
package com.velvotro.landing;

import static com.velvotro.landing.TestSupport.login;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @Test
    public void startCreatesTheDatabaseKeepsOneKeyAndConfiguresTheSdkFromTheArea() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        assertEquals(1, DBHelper.getDatabase().getVersion());
        String key = PreferenceModel.instance(app).getString("unique_key", "");
        assertEquals(32, key.length());

        // The seeded default region has no addresses, so the SDK stays unconfigured and chat off.
        assertNull(JytEnvConfigs.getInstance().getOpenApi());
        assertFalse(JytEnvConfigs.getInstance().isEnableChat());

        login();
        // The entry port is set only on the server, so seeing 9009 later shows the value came from
        // the server's answer.
        server().setEntryPort(9009);
        // Chat is switched on by hand so the loop below can wait for the server configuration to
        // switch it off again.
        JytEnvConfigs.getInstance().setEnableChat(true);
        app.onCreate();
        // A second onCreate must reuse the stored key instead of making a new one.
        assertEquals(key, PreferenceModel.instance(app).getString("unique_key", ""));

        JytEnvConfigs configs = JytEnvConfigs.getInstance();
        assertEquals(server().getBaseUrl(), configs.getOpenApi());
        assertEquals("uni.UNIE7C83A7", configs.getAppPkgName());
        long end = System.currentTimeMillis() + 10000;
        // Chat turning off is the only sign that the configuration arrived, so the loop waits on
        // it for at most ten seconds.
        while (configs.isEnableChat() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server configuration arrived, and chat follows the area (off for xjoa).
        assertEquals("127.0.0.1", configs.getEntryServer());
        assertEquals(9009, configs.getEntryServerPort());
        assertFalse(configs.isEnableChat());
        assertTrue(configs.getWebHeaderMap().isEmpty());
    }
}
