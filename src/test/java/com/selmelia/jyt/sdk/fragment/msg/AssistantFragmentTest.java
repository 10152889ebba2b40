/*
 * Robolectric test of the assistant fragment's list. It writes rows into channel_tag and
 * chat_category, attaches the fragment for channel 7 to a bare activity, and reads back the titles
 * the RecyclerView shows. The test expects only the current user's messages with channel code 2
 * whose tag that user stored for channel 7, newest first.
 */
package com.selmelia.jyt.sdk.fragment.msg;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.helper.JytUserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssistantFragmentTest {

    /**
     * Every inserted message has category type 3 and channel 7; only the user, channel code, tag,
     * title and time vary.
     */
    private static void message(String jytId, String id, int channelCode, String tagCode, String title, long time) {
        DBHelper.getDatabase().execSQL("INSERT INTO chat_category (jyt_id, id, category_type, channel_id, channel_code, tag_code, title, creation_time)"
                + " VALUES (?, ?, 3, 7, ?, ?, ?, ?)", new Object[]{jytId, id, channelCode, tagCode, title, time});
    }

    private static List<String> shown(FragmentActivity activity) {
        // Idling the main looper first lets pending list updates bind before the children are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.assistantRecyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.chatTitleTv);
            // A row without a title view is taken as the empty-state row and recorded as "empty:"
            // plus whether its text is shown.
            titles.add(title != null ? title.getText().toString() : "empty:" + list.getChildAt(i).findViewById(R.id.noDataText).isShown());
        }
        return titles;
    }

    @Test
    public void showsTheAssistantChannelsMessagesOfTheUsersStoredTags() {
        DBHelper.getDatabase().execSQL("INSERT INTO channel_tag (jyt_id, channel_id, tag_code) VALUES"
                + " ('jyt-1', 7, 'notice'), ('jyt-1', 7, 'homework'), ('jyt-1', 8, 'exam'), ('jyt-2', 7, 'exam')");
        message("jyt-1", "m1", 2, "notice", "通知一", 3000);
        message("jyt-1", "m2", 2, "homework", "作业一", 2000);
        // jyt-1 stored exam only under channel 8, so m3 must not appear.
        message("jyt-1", "m3", 2, "exam", "考试一", 1000);
        // m4 matches the user, channel and tag but has channel code 5, so it must not appear.
        message("jyt-1", "m4", 5, "notice", "别的频道", 4000);
        message("jyt-2", "m5", 2, "exam", "考试二", 1000);
        JytUserHelper.curJytId = "jyt-1";
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AssistantFragment fragment = AssistantFragment.newInstance(7);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(asList("通知一", "作业一"), shown(activity));

        // A refresh reads the current user's tags again; a user without tags gets the empty view.
        JytUserHelper.curJytId = "jyt-2";
        fragment.refresh();
        // jyt-2's stored tag for channel 7 is exam, which selects only m5.
        assertEquals(asList("考试二"), shown(activity));
        JytUserHelper.curJytId = "jyt-3";
        fragment.refresh();
        assertEquals(asList("empty:true"), shown(activity));
    }
}
