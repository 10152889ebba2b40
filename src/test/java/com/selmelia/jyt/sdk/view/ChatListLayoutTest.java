/*
 * Robolectric tests of ChatListFragment's conversation list. Each test inserts chat_category rows,
 * attaches the fragment for channel 7 to a bare activity, and reads the rendered rows as text
 * through rows(). The cases cover filtering and order, mute flags and unread badges, the empty
 * view, the offline header, reloads on CHAT_CATEGORY_REFRESH and jumping to the next unread
 * conversation. Loads happen asynchronously, so the tests await them with until, which advances
 * the main looper clock in 50 ms steps.
 */
package com.selmelia.jyt.sdk.view;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.common.Constants;
import com.selmelia.jyt.sdk.fragment.msg.ChatListFragment;
import com.selmelia.jyt.sdk.helper.JytUserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatListLayoutTest {

    private FragmentActivity activity;

    private ChatListFragment fragment;

    @Before
    public void setUp() {
        // Every test reads as jyt-1; rows for jyt-2 are there to check that they stay hidden.
        JytUserHelper.curJytId = "jyt-1";
    }

    /**
     * Content is always empty; top_time, is_delete and mute entries are set afterwards with
     * separate SQL.
     */
    private static void chat(String jytId, String id, int type, String tagCode, String title, long time, int unread) {
        DBHelper.getDatabase().execSQL("INSERT INTO chat_category (jyt_id, id, category_type, tag_code, title, content, creation_time, unread_num)"
                + " VALUES (?, ?, ?, ?, ?, '', ?, ?)", new Object[]{jytId, id, type, tagCode, title, time, unread});
    }

    private void open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = ChatListFragment.newInstance(7);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor advances the looper clock, so delayed posts run too, not just those already
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The check after the loop passes even if the condition became true on the last step, and
        // fails with a message otherwise.
        assertTrue("not in time", condition.getAsBoolean());
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The shown rows as "title" plus " 免打扰" when muted and " (n)" for an unread badge. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View child = list().getChildAt(i);
            TextView title = child.findViewById(R.id.chatTitleTv);
            // Rows without a title, such as the header or the empty view, are skipped, so only
            // conversations are counted.
            if (title == null) {
                continue;
            }
            TextView badge = child.findViewById(R.id.chatUnreadBadge);
            rows.add(title.getText()
                    + (child.findViewById(R.id.chatMuteTv).getVisibility() == View.VISIBLE ? " 免打扰" : "")
                    + (badge.getVisibility() == View.VISIBLE ? " (" + badge.getText() + ")" : ""));
        }
        return rows;
    }

    private List<String> rowsWhenCount(int count) {
        // Waits for the count because the list loads off the main thread, then reads the rows
        // afresh.
        until(() -> rows().size() == count);
        return rows();
    }

    @Test
    public void showsTheCurrentUsersConversationsWithMutedOnesFlagged() {
        chat("jyt-1", "u1", 1, "", "李老师", 3000, 2);
        chat("jyt-1", "g1", 2, "groupChat", "三年级群", 2000, 0);
        chat("jyt-1", "u2", 1, "", "王老师", 1000, 120);
        chat("jyt-2", "u3", 1, "", "别人的会话", 4000, 0);
        // c9 has category type 3, and the expected list leaves it out.
        chat("jyt-1", "c9", 3, "", "已退订的频道", 5000, 0);
        chat("jyt-1", "u4", 1, "", "已删除", 6000, 0);
        // top_time 9000 puts u2 first although its creation time is the oldest; its 120 unread
        // show as 99+.
        DBHelper.getDatabase().execSQL("UPDATE chat_category SET top_time = 9000 WHERE id = 'u2'");
        DBHelper.getDatabase().execSQL("UPDATE chat_category SET is_delete = 1 WHERE id = 'u4'");
        // g1 is muted for jyt-1, while the u1 entry belongs to jyt-2 and must not mute u1 here.
        DBHelper.getDatabase().execSQL("INSERT INTO chat_forbidden (jyt_id, chat_id, category_type) VALUES ('jyt-1', 'g1', 2), ('jyt-2', 'u1', 1)");
        open();

        // After pinned u2 come u1 and then g1 by creation time; u3, c9 and deleted u4 are absent,
        // and zero unread shows no badge.
        assertEquals(asList("王老师 (99+)", "李老师 (2)", "三年级群 免打扰"), rowsWhenCount(3));
    }

    @Test
    public void showsTheEmptyViewWithoutConversations() {
        chat("jyt-2", "u3", 1, "", "别人的会话", 4000, 0);
        open();

        // With no rows for jyt-1, the list has a single child, the empty-state view.
        until(() -> list().getChildCount() == 1 && list().getChildAt(0).findViewById(R.id.noDataText) != null);
        assertEquals("暂无消息", ((TextView) list().getChildAt(0).findViewById(R.id.noDataText)).getText().toString());
    }

    @Test
    public void showsTheNetworkHeaderWhileOffline() {
        chat("jyt-1", "u1", 1, "", "李老师", 3000, 0);
        open();
        rowsWhenCount(1);
        View header = activity.findViewById(R.id.netHeaderLl);
        assertEquals(View.GONE, header.getVisibility());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so that it can be restored at the end.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The header follows the connectivity broadcast, reading the active network set on the
        // shadow.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("网络不可用，请检查网络设置", ((TextView) activity.findViewById(R.id.netTipTv)).getText().toString());

        shadowOf(manager).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void aRefreshBroadcastReloadsTheListOrOneConversation() {
        chat("jyt-1", "u1", 1, "", "李老师", 3000, 0);
        open();
        rowsWhenCount(1);

        chat("jyt-1", "u2", 1, "", "王老师", 4000, 1);
        // A refresh without extras reloads the whole list, so u2, being newer, appears on top.
        activity.sendBroadcast(new Intent(Constants.CHAT_CATEGORY_REFRESH));
        assertEquals(asList("王老师 (1)", "李老师"), rowsWhenCount(2));

        // With a chatId only that conversation is read again, in place.
        DBHelper.getDatabase().execSQL("UPDATE chat_category SET title = '李主任', unread_num = 3 WHERE id = 'u1'");
        activity.sendBroadcast(new Intent(Constants.CHAT_CATEGORY_REFRESH).putExtra("chatId", "u1").putExtra("categoryType", 1));
        until(() -> rows().equals(asList("王老师 (1)", "李主任 (3)")));
    }

    @Test
    public void aFullReloadChangesTheListTheAdapterReadsOnlyOnTheMainThread() throws Exception {
        chat("jyt-1", "u1", 1, "", "李老师", 3000, 0);
        open();
        rowsWhenCount(1);
        RecyclerView.Adapter<?> adapter = list().getAdapter();
        int shown = adapter.getItemCount();

        chat("jyt-1", "u2", 1, "", "王老师", 4000, 1);
        activity.sendBroadcast(new Intent(Constants.CHAT_CATEGORY_REFRESH));
        shadowOf(Looper.getMainLooper()).idle();
        // The reload's IO thread has run by now; the main thread has not.
        Thread.sleep(1000);
        // The count stays unchanged until the main thread runs, so the list data is only swapped
        // there.
        assertEquals(shown, adapter.getItemCount());
        assertEquals(asList("王老师 (1)", "李老师"), rowsWhenCount(2));
    }

    @Test
    public void jumpToUnreadItemScrollsToTheNextUnreadUnmutedConversation() {
        for (int i = 0; i < 30; i++) {
            // Unread rows are at data positions 6, 12 and 18; creation time falls as i grows, so
            // data order follows i.
            int unread = i == 6 || i == 12 || i == 18 ? 1 : 0;
            chat("jyt-1", "u" + i, 1, "", "会话" + i, 100000 - i, unread);
        }
        // Muting u12 makes the jump pass over it.
        DBHelper.getDatabase().execSQL("INSERT INTO chat_forbidden (jyt_id, chat_id, category_type) VALUES ('jyt-1', 'u12', 1)");
        open();
        until(() -> list().getChildCount() > 3);
        LinearLayoutManager manager = (LinearLayoutManager) list().getLayoutManager();

        // Adapter positions are one more than data positions (the header); u12 is muted, and after
        // the last unread the search starts again from the top.
        for (int expected : new int[]{7, 19, 7}) {
            // Each call moves from the current position to the next match: 6, then 18, then back
            // to 6, seen as adapter positions 7, 19 and 7.
            fragment.jumpToUnreadItem();
            until(() -> manager.findFirstVisibleItemPosition() == expected);
        }
    }
}
