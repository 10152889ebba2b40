/*
 * server() lazily starts one StandInServer and returns that same instance to every caller. login
 * writes a region and a logged-in user for that server into the app's database, preferences and
 * static user holders. awaitHttpIdle and await drain asynchronous work: the first watches OkHttp's
 * dispatcher, the second idles the main looper. into adapts a CommonCallback to an AtomicReference
 * that await can poll, so a test starts an SDK call with into and then calls await.
 */
package com.velvotro.landing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;

import androidx.core.content.FileProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.BaseFragmentActivity;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.utils.okHttp.OkHttpClientManager;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Test helpers: one stand-in server per test run (the app keeps its managers in statics), and
 * waiting on the main looper for asynchronous results.
 */
public final class TestSupport {

    private static StandInServer server;

    private TestSupport() {
    }

    /**
     * The method is synchronized so that concurrent first calls cannot start two servers. Nothing
     * here stops the server, so it lasts for the whole JVM.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer().start();
            } catch (IOException e) {
                // The IOException from start is rethrown unchecked so callers need no throws
                // clause.
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /**
     * Points the area's region "local" at the stand-in server and stores a logged-in user of it,
     * as the start does.
     */
    public static LoginedUser login() {
        // FileProvider caches its roots statically, pointing at an earlier test's folders.
        try {
            // sCache is a private field of androidx FileProvider, so login fails with
            // IllegalStateException if that field cannot be found.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // HTTP answers to an earlier test still write to the database, which the test may reopen.
        awaitHttpIdle();
        String base = server().getBaseUrl();
        // INSERT OR REPLACE replaces a conflicting row instead of failing. The mp and open API
        // URLs are both the base URL, and voip is the base URL plus /meet.
        DBHelper.getDatabase().execSQL("INSERT OR REPLACE INTO website_config (area_type, region, mp_url, open_api_url, voip_url)"
                + " VALUES (?, ?, ?, ?, ?)", new Object[]{"xjoa", "local", base, base, base + "/meet"});
        PreferenceModel.instance(AppApplication.getContext()).saveSystemProperties("landing.selectedRegion", "local", Types.STRING);
        PreferenceModel.instance(AppApplication.getContext()).putString("myUrl", base);
        PreferenceModel.instance(AppApplication.getContext()).putString("env_configs", "{\"env\":3,\"openApi\":\"" + base
                + "\",\"upDomain\":\"127.0.0.1:" + server().getPort() + "\"}");

        LoginedUser user = new LoginedUser();
        user.setAppUserId("app-1");
        user.setJytUserId("jyt-1");
        user.setToken("token-1");
        user.setNickName("张老师");
        // The website config is read back from the row just written, so the user carries the
        // region's server URLs.
        user.setWebsiteConfig(DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig("xjoa", "local"));
        ApplicationConfigHelper.setLastLoginUserInfo(user);
        // The user is stored in both activity base classes and as the last login, so every screen
        // sees the same user.
        BaseActivity.setLoginedUser(user);
        BaseFragmentActivity.setLoginedUser(user);
        // The server is told about the same ids and token, so that requests carrying token-1 are
        // accepted.
        server().addUser("app-1", "jyt-1", "token-1");
        return user;
    }

    /** Waits, for at most 20 seconds, until no HTTP call of the app runs or waits; their answers are handled on their threads. */
    public static void awaitHttpIdle() {
        try {
            // CLIENT is read by reflection from a private static field, to reach the dispatcher
            // that OkHttpClientManager's calls go through.
            Field client = OkHttpClientManager.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
            long end = System.currentTimeMillis() + 20000;
            // Both running and queued calls count. The loop checks every 10 ms and, after 20
            // seconds, returns without failing even if calls remain.
            while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the reference is set, for at most 20 seconds. */
    public static <T> T await(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Yielding after each idle gives background threads a chance to post their results
            // before the next pass.
            Thread.yield();
        }
        // If the reference is still null after 20 seconds, this assertion fails with the timeout
        // message.
        assertNotNull("no result in time", ref.get());
        return ref.get();
    }

    /** A callback that records the first result, success or failure alike. */
    public static CommonCallback into(AtomicReference<Results> ref) {
        return new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                // compareAndSet(null, …) keeps only the first result, so a later callback, success
                // or failure, never replaces it.
                ref.compareAndSet(null, results);
            }

            @Override
            public void onFailed(Results results) {
                ref.compareAndSet(null, results);
            }
        };
    }
}
