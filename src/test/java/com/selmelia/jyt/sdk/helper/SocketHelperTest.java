/*
 * Robolectric tests of SocketHelper login and logout against the TestSupport server, with the
 * socket callbacks recorded in the order they arrive. The first test follows a login through the
 * keep-alive job and the message service connecting. It then has a second login for the same user,
 * made on a raw socket, kick out the first session, and ends with logout. The other tests check
 * that login syncs notice categories, top times and mute lists into the database, that a repeat
 * login restarts the unread timer, that a bind waits for a pending login, and that every declared
 * message service can be instantiated.
 */
package com.selmelia.jyt.sdk.helper;

import static com.velvotro.landing.TestSupport.await;
import static com.velvotro.landing.TestSupport.into;
import static com.velvotro.landing.TestSupport.login;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppComponentFactory;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.jyt.sdk.common.Constants;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.service.KeepAliveJobService;
import com.selmelia.jyt.sdk.service.MsgClientService;
import com.selmelia.jyt.sdk.service.chat.ChatUnreadTimerService;
import com.selmelia.jyt.tool.entity.EnvParam;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.velvotro.landing.utils.SecurityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SocketHelperTest {

    private Application app;
    private SocketHelper helper;
    /**
     * Callback names in arrival order; tests compare its toString, so any extra or missing
     * callback fails them.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        login();
        configure(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper takes the activity through a WeakReference, so it does not keep the activity
        // alive.
        helper = new SocketHelper(new WeakReference<>(activity), app);
        // The callback is static, so it is replaced before each test to send that test's events
        // into its own list.
        CallbackHelper.sSocketCallback = new CallbackHelper.SocketCallback() {
            public void connected(boolean success, String errMsg) { events.add("connected:" + success); }
            public void disconnect() { events.add("disconnect"); }
            public void kickedOut() { events.add("kickedOut"); }
            public void unbind() { events.add("unbind"); }
        };
    }

    @Test
    public void messageServiceLogsInIsKickedOutBySecondLoginAndStopsOnLogout() throws Exception {
        helper.login(true, false, "jyt-1", "张老师", "", false);
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // After the looper idles, the test expects login to have scheduled the keep-alive job, set
        // needStart, and created the notification channel.
        assertNotNull(jobs.getPendingJob(KeepAliveJobService.JOB_ID));
        assertTrue(KeepAliveJobService.needStart);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("msgClientServiceId"));

        // Running the job by hand must start MsgClientService; all started services are drained so
        // the check does not depend on their order.
        Robolectric.setupService(KeepAliveJobService.class).onStartJob(null);
        List<String> started = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(MsgClientService.class.getName()));

        // The service is built and started directly, because Robolectric only records startService
        // calls and does not run the service.
        ServiceController<MsgClientService> service = Robolectric.buildService(MsgClientService.class).create().startCommand(0, 1);
        // Connecting finishes off the main thread, so until polls while idling the looper to
        // deliver the callback.
        until(() -> events.contains("connected:true"));
        assertTrue(SocketHelper.isSocketConnected);
        assertTrue(service.get().getMsgClient().isLogined());
        // A successful connection clears needStart and sends an UPDATE_SOCKET_CONNECT_STATUS
        // broadcast.
        assertFalse(KeepAliveJobService.needStart);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Constants.UPDATE_SOCKET_CONNECT_STATUS.equals(i.getAction())));

        // A second client connects to the entry port and sends a login for the same user id,
        // encoded with SecurityUtils.encodeByMD5; this must kick out the first session.
        try (Socket elsewhere = new Socket("127.0.0.1", JytEnvConfigs.getInstance().getEntryServerPort())) {
            OutputStream out = elsewhere.getOutputStream();
            out.write(("{\"cmd\":\"login\",\"userId\":\"" + SecurityUtils.encodeByMD5("jyt-1") + "\"}\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            until(() -> events.contains("kickedOut"));
            assertTrue(SocketHelper.isSocketKickOut);
            assertFalse(SocketHelper.isSocketConnected);
            // The first connectivity event after start counts as the sticky one and is skipped.
            for (int i = 0; i < 2; i++) {
                // Two broadcasts are sent so that one arrives after the skipped first; the events
                // check below shows that the kicked-out client did not reconnect.
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The pause gives any reconnect attempt time to report a callback before events is
            // compared.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[connected:true, kickedOut]", events.toString());
            assertTrue(service.get().getMsgClient().isKickedOut());
            assertFalse(service.get().getMsgClient().isLogined());
        }

        // Logout is expected to cancel the job, stop MsgClientService, report unbind and clear
        // curJytId.
        helper.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(jobs.getPendingJob(KeepAliveJobService.JOB_ID));
        assertEquals(MsgClientService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("[connected:true, kickedOut, unbind]", events.toString());
        assertNull(JytUserHelper.curJytId);
        // The controller's service is destroyed here because the stopService call was only
        // recorded.
        service.destroy();
    }

    @Test
    public void loginSyncsAppNoticeCategoriesWithTheServerChannels() {
        // Channel 1 has code 1 and the other three have code 5; only code-5 channels appear in the
        // expected categories, with 11 new and tagged t1, and 12 and 13 renamed with new icons.
        server().setChannels("jyt-1", "[{channelId:1,channelCode:1,channelName:'消息'},"
                + "{channelId:11,channelCode:5,channelName:'A',channelIcon:'a.png',tags:[{tagCode:'t1',tagName:'T1'}]},"
                + "{channelId:12,channelCode:5,channelName:'B新',channelIcon:'b2.png'},"
                + "{channelId:13,channelCode:5,channelName:'C新',channelIcon:'c2.png'}]");
        server().setTopList("jyt-1", "[{chatId:'11',categoryType:3,topTime:500}]");
        server().setForbiddenList("jyt-1", "[{chatId:'u2',categoryType:1}]");
        // Local rows before login: channels 12 and 13 with old titles, channel 14, which the
        // server no longer lists, and the user chat u2 with channel 0 because its id starts with
        // u.
        for (String[] row : new String[][]{{"12", "3", "B旧"}, {"13", "3", "C旧"}, {"14", "3", "D"}, {"u2", "1", "王老师"}}) {
            DBHelper.getDatabase().execSQL("INSERT INTO chat_category (jyt_id, id, category_type, channel_id, title, avatar)"
                    + " VALUES ('jyt-1', ?, ?, ?, ?, 'old.png')", new Object[]{row[0], row[1], row[0].startsWith("u") ? 0 : row[0], row[2]});
        }
        // Channel 12 starts muted locally, while the server's mute list holds only u2.
        DBHelper.getDatabase().execSQL("INSERT INTO chat_forbidden VALUES ('jyt-1', '12', 3)");

        helper.login(false, false, "jyt-1", "张老师", "", false);
        // The sync runs asynchronously; the test waits for the first CHAT_CATEGORY_REFRESH
        // broadcast before checking the rows.
        until(() -> refreshBroadcasts() == 1);
        // After sync, 14 is removed, 11 is added, 12 and 13 take the server's title and icon, and
        // u2, which is not a channel, keeps its old row.
        assertEquals("11:A:a.png,12:B新:b2.png,13:C新:c2.png,u2:王老师:old.png", categories());
        assertEquals("t1", DBManager.getChannelTagDao().getTagsByCid("jyt-1", 11, false).get(0).getTagCode());
        // The mute list and top time are awaited separately, since they may be written after the
        // refresh broadcast.
        until(() -> "u2".equals(column("SELECT group_concat(chat_id) FROM chat_forbidden WHERE jyt_id = 'jyt-1'"))
                && "500".equals(column("SELECT top_time FROM chat_category WHERE id = '11'")));

        // With no code-5 channels left on the server, a second login must delete every channel row
        // and keep only u2.
        server().setChannels("jyt-1", "[{channelId:1,channelCode:1,channelName:'消息'}]");
        helper.login(false, false, "jyt-1", "张老师", "", false);
        until(() -> refreshBroadcasts() == 2);
        assertEquals("u2:王老师:old.png", categories());
        helper.logout();
    }

    @Test
    public void loggingInAgainKeepsTheChatUnreadTimerRunning() {
        // Recording overrides startService and stopService, so the timer calls are seen only if
        // the helper makes them through this activity.
        Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
        helper = new SocketHelper(new WeakReference<>(activity), app);
        helper.login(true, false, "jyt-1", "张老师", "", false);
        shadowOf(Looper.getMainLooper()).idle();
        helper.login(true, false, "jyt-1", "张老师", "", false);
        until(() -> refreshBroadcasts() == 2);
        // Only the calls from the last stop onward are checked: the second login must stop the
        // running timer and then start it again.
        List<String> timer = activity.calls.subList(activity.calls.lastIndexOf("stop"), activity.calls.size());
        assertEquals("[stop, start]", timer.toString());
        helper.logout();
    }

    @Test
    public void aBindWhileTheServiceIsStillLoggingInWaitsForThatLogin() throws Exception {
        // This server accepts connections but never answers, so the service's login stays pending.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            configure(silent.getLocalPort());
            JytUserHelper.curJytId = "jyt-1";
            ServiceController<MsgClientService> service = Robolectric.buildService(MsgClientService.class).create().startCommand(0, 1);
            // The first accept shows that the login began; a bind now must not open another
            // connection, so the next accept must time out after one second.
            try (Socket first = silent.accept()) {
                service.bind();
                silent.setSoTimeout(1000);
                assertThrows(SocketTimeoutException.class, silent::accept);
                service.destroy();
            }
        }
    }

    @Test
    public void theFrameworkCanCreateEveryMessageService() throws Exception {
        // Every service declared in the sdk service package must be creatable by
        // AppComponentFactory, which needs a constructor the framework can call.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (info.name.startsWith("com.selmelia.jyt.sdk.service.")) {
                assertNotNull(new AppComponentFactory().instantiateService(app.getClassLoader(), info.name, null));
            }
        }
    }

    /** Records the starts and stops of the chat unread timer service. */
    public static class Recording extends Activity {
        final List<String> calls = new ArrayList<>();

        @Override
        public ComponentName startService(Intent service) {
            record("start", service);
            return super.startService(service);
        }

        @Override
        public boolean stopService(Intent service) {
            record("stop", service);
            return super.stopService(service);
        }

        private void record(String call, Intent service) {
            // Only intents aimed at ChatUnreadTimerService are recorded; every call still reaches
            // super.
            if (ChatUnreadTimerService.class.getName().equals(service.getComponent().getClassName())) {
                calls.add(call);
            }
        }
    }

    /**
     * Sets the test server's entry port, then applies an environment config using the server's
     * base URL, and blocks until the asynchronous result arrives, failing unless it succeeded.
     */
    private void configure(int entryPort) {
        server().setEntryPort(entryPort);
        AtomicReference<Results> configured = new AtomicReference<>();
        JytEnvConfigs.getInstance().setConfigs(new EnvParam(false, 3, server().getBaseUrl(), "1",
                android.R.drawable.stat_notify_chat, "app", "1.0", "local", "uni.UNIE7C83A7"), into(configured));
        assertTrue(await(configured).isSuccess());
    }

    /**
     * Robolectric keeps every broadcast sent, so this count grows over all the logins in a test.
     */
    private long refreshBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> Constants.CHAT_CATEGORY_REFRESH.equals(i.getAction())).count();
    }

    /**
     * Ordering the subquery by id keeps the joined text stable, such as "u2:王老师:old.png"; with no
     * rows, group_concat yields null.
     */
    private static String categories() {
        return column("SELECT group_concat(id || ':' || title || ':' || avatar) FROM"
                + " (SELECT * FROM chat_category WHERE jyt_id = 'jyt-1' ORDER BY id)");
    }

    private static String column(String sql) {
        try (Cursor cursor = DBHelper.getDatabase().rawQuery(sql, null)) {
            // Returns the first column of the first row, or null when there is no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Polls for up to 20 seconds, idling the main looper on each pass so callbacks posted from
     * worker threads can run, and fails on timeout.
     */
    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("not in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
