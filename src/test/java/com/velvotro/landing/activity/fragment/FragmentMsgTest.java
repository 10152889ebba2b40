/*
 * Robolectric tests of the message tab (FragmentMsg) on MainActivity. Each test seeds msg_session
 * and content_channel rows through raw SQL and sets the channel answer of the server that
 * TestSupport.server() returns. It then starts MainActivity and checks several things: the private
 * sessionList read by reflection, the ChatListFragments hosted in msgListView, the quick-menu
 * popup, started intents and registered broadcast receivers. setUp re-runs AppApplication.onCreate
 * and waits until chat is off, so tests start with chat disabled unless they turn it on. tearDown
 * clears the static AreaPackageConfig.currentEnum, and backToMain replays a restart so resume-time
 * reloads run.
 */
package com.velvotro.landing.activity.fragment;

import static com.velvotro.landing.TestSupport.awaitHttpIdle;
import static com.velvotro.landing.TestSupport.login;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.jyt.sdk.fragment.msg.ChatListFragment;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.LaunchGroupChatActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.activity.jyt.AddressBookSearchActivity;
import com.velvotro.landing.activity.mysetting.ChangeNameActivity;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.MsgSession;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.enums.AreaTypeEnum;
import com.velvotro.landing.utils.AreaPackageConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FragmentMsgTest {

    /**
     * The logged-in user from login(), kept so a test can copy its website config onto a second
     * user.
     */
    private LoginedUser user;

    /**
     * Controller of the activity last built by start(); backToMain and destroy calls act on this
     * one, so start() after a destroy makes it point at the new activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        user = login();
        // An empty channel array for jyt-1, so a test that seeds no channel gets none from the
        // server; channel() replaces this answer.
        server().setChannels("jyt-1", "[]");
        // The SDK is pointed at the stand-in server; its answer turns chat off for this area.
        JytEnvConfigs.getInstance().setEnableChat(true);
        ((AppApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Chat was set to true just before, so this wait only passes once the re-created
        // application has applied the answer and switched it off, not because of a false left by
        // an earlier test.
        idleUntil(() -> !JytEnvConfigs.getInstance().isEnableChat());
    }

    @After
    public void tearDown() throws Exception {
        // currentEnum is static, so it is written with a null target; resetting it keeps the
        // WPTALK area set in the quick-menu test from reaching other tests.
        setField(AreaPackageConfig.class, null, "currentEnum", null);
    }

    private MainActivity start() {
        // setup() runs create, start and resume; idling the main looper afterwards lets posted
        // loads and fragment transactions finish before any assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void backToMain() {
        // The full cycle a screen goes through when the user comes back to it; tests rely on this
        // resume to reload sessions and to notice a changed logged-in user.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 seconds of wall time, idling the main looper and yielding so HTTP and SDK
     * threads can progress; the final assert fails with "not in time" if the condition never held.
     */
    private static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("not in time", condition.getAsBoolean());
    }

    private static void exec(String sql, Object... args) {
        // Writes straight to the app database with bound arguments, so rows exist before the
        // activity reads them.
        DBHelper.getDatabase().execSQL(sql, args);
    }

    /**
     * session_type is always 1, the icon is title + ".png" and the content "内容" + id; a null time
     * stores a NULL modify_time, which the first test expects to sort last. INSERT OR REPLACE lets
     * a test rewrite an existing row.
     */
    private static void session(String jytId, long id, String title, Long time) {
        exec("INSERT OR REPLACE INTO msg_session (jyt_user_id, session_id, session_type, title, icon, content, modify_time)"
                + " VALUES (?, ?, 1, ?, ?, ?, ?)", jytId, id, title, title + ".png", "内容" + id, time);
    }

    /** A channel of the user on the server and in the db: the chat SDK's login replaces the stored ones with the server's. */
    private static void channel(String jytId, long id, int code) {
        // Keys are unquoted and the name is single-quoted, as the server's parser accepts in the
        // other tests too.
        server().setChannels(jytId, "[{channelId:" + id + ", channelCode:" + code + ", channelName:'频道" + id + "'}]");
        exec("INSERT OR REPLACE INTO content_channel (jyt_id, channel_id, channel_code, channel_name) VALUES (?, ?, ?, ?)",
                jytId, id, code, "频道" + id);
    }

    private static FragmentMsg msgTab(MainActivity activity) {
        // The message tab is the fragment placed in the msgTab container.
        return (FragmentMsg) activity.getSupportFragmentManager().findFragmentById(R.id.msgTab);
    }

    /** The channel ids of the chat lists attached to the main screen. */
    private static List<Long> chatLists(MainActivity activity) {
        // Every Long argument of each ChatListFragment is added, and each fragment must sit in
        // msgListView; a one-element expected list therefore means exactly one chat list with one
        // Long argument.
        List<Long> ids = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatListFragment) {
                assertNotNull(activity.findViewById(R.id.msgListView));
                assertEquals(R.id.msgListView, fragment.getId());
                Bundle args = fragment.getArguments();
                for (String key : args.keySet()) {
                    if (args.get(key) instanceof Long) {
                        ids.add(args.getLong(key));
                    }
                }
            }
        }
        return ids;
    }

    private static List<Long> sessionIds(FragmentMsg fragment) throws Exception {
        List<Long> ids = new ArrayList<>();
        // The ids keep sessionList's order, so assertions on them check the sort order too.
        for (MsgSession session : sessions(fragment)) {
            ids.add(session.getSessionId());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static List<MsgSession> sessions(FragmentMsg fragment) throws Exception {
        // Reads FragmentMsg's private field; renaming it makes these tests fail with
        // NoSuchFieldException.
        return (List<MsgSession>) getField(fragment, "sessionList");
    }

    private static Object getField(Object target, String name) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        // The class is passed explicitly so static fields can be set with a null target.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts registered receivers whose filter has the action; used to prove that rebuilding the
     * tab adds no REFRESH_SESSION receiver and that destroy removes one.
     */
    private static int receivers(String action) {
        int count = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void showsTheUserSessionsNewestFirstAndTheAssistantChannelFromTheDb() throws Exception {
        // jyt-1 has sessions 1 at 1000, 2 at 3000 and 3 with no time; session 4 belongs to jyt-2.
        // The expected order 2, 1, 3 is newest first with the null time last, and 4 left out.
        session("jyt-1", 1, "甲", 1000L);
        session("jyt-1", 2, "乙", 3000L);
        session("jyt-1", 3, "丙", null);
        session("jyt-2", 4, "丁", 9000L);
        // Channel code 2 is the one that gets a chat list: 77 belongs to the logged-in jyt-1,
        // while 78 of jyt-2 must not appear.
        channel("jyt-1", 77, 2);
        channel("jyt-2", 78, 2);
        MainActivity activity = start();

        // The header shows the logged-in user's nickname, and the message tab is shown instead of
        // the web tab.
        assertEquals("张老师", text(activity, R.id.user_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msgTab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webTab).getVisibility());
        assertEquals(List.of(2L, 1L, 3L), sessionIds(msgTab(activity)));
        assertEquals(List.of(77L), chatLists(activity));

        // Back on the main screen the sessions are reloaded, the chat list stays the one attached.
        session("jyt-1", 5, "戊", 5000L);
        // Session 5 at 5000 is newer than all others, so after the resume it leads: 5, 2, 1, 3.
        backToMain();
        assertEquals(List.of(5L, 2L, 1L, 3L), sessionIds(msgTab(activity)));
        assertEquals(List.of(77L), chatLists(activity));
    }

    @Test
    public void changeAccountPutsTheNewChatListInPlaceOfTheOld() {
        channel("jyt-1", 77, 2);
        MainActivity activity = start();
        assertEquals(List.of(77L), chatLists(activity));
        // After CHANGE_ACCOUNT there is still exactly one chat list for 77, so the new one
        // replaces the old rather than being added next to it.
        msgTab(activity).callByActivity(CommandEnum.CHANGE_ACCOUNT.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(77L), chatLists(activity));
    }

    @Test
    public void fetchesTheChannelsWhenNoneIsStoredAndAttachesOnlyWithAnAssistantChannel() {
        // The stored channel has code 3, while the server answers only channel 5 with code 1.
        // After start the stored channels are replaced, so code 3 is gone, and with no code 2 no
        // chat list attaches.
        channel("jyt-1", 6, 3);
        server().setChannels("jyt-1", "[{channelId:5, channelCode:1, channelName:'消息', channelIcon:'m.png',"
                + " tags:[{tagCode:'t1', tagName:'标签'}]}]");
        MainActivity activity = start();
        // The fetch is asynchronous, so the test polls until the code-1 channel is stored.
        idleUntil(() -> DBManager.getChannelDao().getChannelByCode("jyt-1", 1) != null);
        assertNull(DBManager.getChannelDao().getChannelByCode("jyt-1", 3));
        assertTrue(chatLists(activity).isEmpty());

        // The chat SDK's login fetches the channels too: its answer is stored before the server's change.
        awaitHttpIdle();
        // Now the server also answers channel 88 with code 2; the resume fetches again, stores it
        // and attaches a chat list for 88.
        server().setChannels("jyt-1", "[{channelId:5, channelCode:1}, {channelId:88, channelCode:2, channelName:'助手'}]");
        backToMain();
        // Attaching follows the asynchronous fetch, so the chat lists are polled.
        idleUntil(() -> !chatLists(activity).isEmpty());
        assertEquals(List.of(88L), chatLists(activity));
        assertEquals("助手", DBManager.getChannelDao().getChannelByCode("jyt-1", 2).getChannelName());
    }

    @Test
    public void quickMenuScansCreatesGroupsOnlyWithChatAndMeetsOnlyWhereEnabled() throws Exception {
        // Turns chat back on after setUp switched it off, so the create-group item is shown.
        JytEnvConfigs.getInstance().setEnableChat(true);
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.rightBtn).performClick();
        // The popup is FragmentMsg's private popupWindowTop, opened by rightBtn.
        PopupWindow popup = (PopupWindow) getField(msgTab(activity), "popupWindowTop");
        assertTrue(popup.isShowing());
        View menu = popup.getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.createGroupLl).getVisibility());
        // With currentEnum left null, both meeting items stay hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.createMeetLl).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.joinMeetLl).getVisibility());

        menu.findViewById(R.id.scanLl).performClick();
        // Choosing an item dismisses the popup.
        assertFalse(popup.isShowing());
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals("zbar.lib.CaptureActivity", scan.intent.getComponent().getClassName());
        // The scan screen is started for a result with this request code, and the same intent and
        // code are fed back through receiveResult.
        assertEquals(25, scan.requestCode);
        // A resultQrUrl pointing at the server opens CommonWebViewActivity with that URL in
        // PARAM_URL.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("resultQrUrl", server().getBaseUrl() + "/qr"));
        Intent page = shadow.getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server().getBaseUrl() + "/qr", page.getStringExtra(CommonWebViewActivity.PARAM_URL));

        // The dismissed popup's views still take clicks. The group screen gets type 0 and the
        // user's own jyt id as the only initial member.
        menu.findViewById(R.id.createGroupLl).performClick();
        Intent group = shadow.getNextStartedActivity();
        assertEquals(LaunchGroupChatActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(0, group.getIntExtra("type", -1));
        assertEquals(List.of("jyt-1"), group.getStringArrayListExtra("initMemberIdList"));

        // Chat off and area WPTALK, then the old activity is destroyed before start() builds a new
        // one. The new tab's menu hides group creation and shows meeting creation. The menu is
        // read without a click, since the popup's content view exists once the tab starts.
        JytEnvConfigs.getInstance().setEnableChat(false);
        setField(AreaPackageConfig.class, null, "currentEnum", AreaTypeEnum.WPTALK);
        controller.pause().stop().destroy();
        menu = ((PopupWindow) getField(msgTab(start()), "popupWindowTop")).getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.createGroupLl).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.createMeetLl).getVisibility());
    }

    @Test
    public void searchOpensTheAddressBookSearchAndTheBroadcastHidesIt() {
        MainActivity activity = start();
        View search = activity.findViewById(R.id.rightBtnTwo);
        // rightBtnTwo opens AddressBookSearchActivity with all four show flags set to true.
        search.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddressBookSearchActivity.class.getName(), intent.getComponent().getClassName());
        for (String key : new String[]{"showContact", "showGroup", "showChatMsg", "showFile"}) {
            assertTrue(key, intent.getBooleanExtra(key, false));
        }

        // A REFRESH_SEARCH broadcast without its boolean extra hides the search button; the same
        // broadcast with the extra false shows it again.
        activity.sendBroadcast(new Intent(Constants.REFRESH_SEARCH));
        // Broadcast delivery is posted to the main looper, so it must be idled before the
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, search.getVisibility());
        activity.sendBroadcast(new Intent(Constants.REFRESH_SEARCH).putExtra(Constants.REFRESH_SEARCH, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    @Test
    public void refreshSessionUpdatesOnlyTheListedSession() throws Exception {
        MainActivity activity = start();
        FragmentMsg fragment = msgTab(activity);
        // With nothing in memory the whole list is read again.
        session("jyt-1", 1, "甲", 1000L);
        session("jyt-1", 2, "乙", 2000L);
        // Both rows are read from the database and sorted: 2 at 2000, then 1 at 1000.
        activity.sendBroadcast(new Intent(Constants.REFRESH_SESSION).putExtra("session_id", 1L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2L, 1L), sessionIds(fragment));

        // Session 1 gets new content, unread count, a later time of 5000 and a new icon, but also
        // a NULL title and session type 0.
        exec("UPDATE msg_session SET content = '新消息', unread_num = 3, modify_time = 5000, title = NULL, icon = 'new.png',"
                + " session_type = 0 WHERE session_id = 1");
        // Session 3 is only in the database, never in the in-memory list.
        session("jyt-1", 3, "丙", 9000L);
        // Only id 1 is listed, so the broadcasts for 3 (not listed), 9 (absent) and 0 change
        // nothing. The order stays 2, 1 even though 1 now has 5000 against 2000, so an update does
        // not re-sort.
        for (long id : new long[]{1, 3, 9, 0}) {
            activity.sendBroadcast(new Intent(Constants.REFRESH_SESSION).putExtra("session_id", id));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2L, 1L), sessionIds(fragment));
        // The updated session takes content, unread count, time and icon from the row, but keeps
        // its title "甲" and session type 1 instead of the NULL and 0 now stored.
        MsgSession session = sessions(fragment).get(1);
        assertEquals("新消息", session.getContent());
        assertEquals(3, session.getUnreadNum());
        assertEquals(5000L, session.getModifyTime().getTime());
        assertEquals("甲", session.getTitle());
        assertEquals("new.png", session.getIcon());
        assertEquals(1, session.getSessionType());
    }

    /** The titles of the conversations the chat list shows. */
    private static List<String> chatRows(MainActivity activity) {
        // Reads the title of each laid-out child of recyclerView and returns an empty list while
        // there is no list or no row yet, which is why callers poll.
        List<String> rows = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.chatTitleTv);
            if (title != null) {
                rows.add(title.getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void anotherUserRebuildsTheTabAndTheHostServesTabsNameAndDestroy() throws Exception {
        // Both users get a session, a code-2 channel and a chat_category row, so everything the
        // tab shows can be told apart after the user switch.
        session("jyt-1", 1, "甲", 1000L);
        channel("jyt-1", 77, 2);
        session("jyt-2", 4, "丁", 9000L);
        channel("jyt-2", 99, 2);
        exec("INSERT INTO chat_category (jyt_id, id, category_type, tag_code, title, content, creation_time, unread_num)"
                + " VALUES ('jyt-1', 'u1', 1, '', '王老师', '', 1000, 0), ('jyt-2', 'u2', 1, '', '赵老师', '', 1000, 0)");
        MainActivity activity = start();
        // The user's conversations, and the channel the chat SDK's login keeps as a notice conversation.
        idleUntil(() -> chatRows(activity).equals(List.of("王老师", "频道77")));
        // The receiver count for the first tab, compared after the rebuild and after destroy.
        int sessionReceivers = receivers(Constants.REFRESH_SESSION);

        // A second user sharing the first user's website config, set as the static logged-in user.
        // The resume then rebuilds the tab: name, sessions, chat list and chat rows all switch to
        // jyt-2's.
        LoginedUser other = new LoginedUser();
        other.setJytUserId("jyt-2");
        other.setNickName("李老师");
        other.setWebsiteConfig(user.getWebsiteConfig());
        BaseFragmentActivity.setLoginedUser(other);
        backToMain();
        assertEquals("李老师", text(activity, R.id.user_name));
        assertEquals(List.of(4L), sessionIds(msgTab(activity)));
        assertEquals(List.of(99L), chatLists(activity));
        idleUntil(() -> chatRows(activity).equals(List.of("赵老师", "频道99")));
        // Rebuilding for another user leaves the REFRESH_SESSION receiver count unchanged.
        assertEquals(sessionReceivers, receivers(Constants.REFRESH_SESSION));

        // The tab buttons toggle the visibility of the msgTab and webTab containers.
        activity.findViewById(R.id.tabWeb).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.msgTab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webTab).getVisibility());
        activity.findViewById(R.id.tabMsg).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msgTab).getVisibility());

        // Tapping the name opens ChangeNameActivity for a result, prefilled with the current
        // nickname.
        activity.findViewById(R.id.user_name).performClick();
        ShadowActivity.IntentForResult name = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChangeNameActivity.class.getName(), name.intent.getComponent().getClassName());
        assertEquals("李老师", name.intent.getStringExtra(ChangeNameActivity.PARAM_CONTENT));

        // Destroying the activity unregisters exactly one REFRESH_SESSION receiver.
        controller.pause().stop().destroy();
        assertEquals(sessionReceivers - 1, receivers(Constants.REFRESH_SESSION));
    }
}
