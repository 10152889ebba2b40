/*
 * Robolectric tests for the dialog that VoipHelper shows to pick a call type, and for the call
 * screen that the dialog starts. setUp logs in, stores two users whose head icons point at the
 * TestSupport server, and builds a resumed Activity to host the dialog. choose opens the dialog
 * and taps one item by its text. The tests then read the Intent that was started from the
 * activity's shadow and check its JitsiMeetActivity extras. They also cover a voip_url that cannot
 * be parsed, and a screen that is already finishing.
 */
package com.velvotro.landing.helper;

import static com.velvotro.landing.TestSupport.login;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.velvotro.landing.R;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoipHelperTest {

    /**
     * Hosts the dialog; started Intents and the latest dialog are read back through Robolectric
     * shadows of it.
     */
    private Activity activity;
    private String base;

    @Before
    public void setUp() {
        login();
        // Expected avatar and server URLs are built from this base, so they match whatever port
        // the test server got.
        base = server().getBaseUrl();
        // jyt-1 is the caller in every params() call, so its name and icon are the ones expected
        // in the user extras.
        user("jyt-1", "张老师", base + "/files/a.png");
        // An empty head_icon gives the case of a callee that has a name but no avatar.
        user("jyt-2", "李老师", "");
        // setup() brings the activity to the resumed state, so it is not finishing when the dialog
        // is first shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * INSERT OR REPLACE overwrites a row that conflicts on a unique key instead of failing, so a
     * user can be stored again.
     */
    private static void user(String id, String name, String headIcon) {
        DBHelper.getDatabase().execSQL("INSERT OR REPLACE INTO etoh_user (user_id, name, head_icon) VALUES (?, ?, ?)",
                new Object[]{id, name, headIcon});
    }

    /**
     * Caller and room stay fixed; only the callee and the incoming flag vary between calls.
     */
    private static JSONObject params(String callee, boolean incoming) {
        JSONObject params = new JSONObject();
        params.put("userId", "jyt-1");
        params.put("calleeUserId", callee);
        params.put("callId", "room-7");
        params.put("isIncomingCall", incoming);
        return params;
    }

    /** Shows the choice dialog and taps the item with that text. */
    private void choose(JSONObject params, String item) {
        VoipHelper.showChooseVoipDialog(activity, params);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup items = dialog.findViewById(R.id.popupItems);
        // The dialog must offer exactly two items, voice and video.
        assertEquals(2, items.getChildCount());
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView name = items.getChildAt(i).findViewById(R.id.popupItemName);
            // getText returns a CharSequence, so contentEquals compares the text itself, whatever
            // CharSequence type holds it.
            if (item.contentEquals(name.getText())) {
                name.performClick();
                // Tapping an item must close the dialog before the call screen starts.
                assertFalse(dialog.isShowing());
                return;
            }
        }
        // Reached only when no item carries that text.
        throw new AssertionError("no item " + item);
    }

    @Test
    public void voiceAndVideoItemsLaunchTheCallWithRoomServerAndBothUsers() {
        // The rest of the test needs voip to be enabled by the configuration that login() sets up.
        assertTrue(VoipHelper.voipEnable());
        choose(params("jyt-2", false), "语音通话");
        Intent voice = shadowOf(activity).getNextStartedActivity();
        assertEquals(JitsiMeetActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals("room-7", voice.getStringExtra(JitsiMeetActivity.EXTRA_ROOM));
        assertEquals(base + "/meet", voice.getStringExtra(JitsiMeetActivity.EXTRA_SERVER_URL));
        assertTrue(voice.getBooleanExtra(JitsiMeetActivity.EXTRA_AUDIO_ONLY, false));
        // The default of true makes the check fail if the extra is missing, not just if it is
        // false.
        assertFalse(voice.getBooleanExtra(JitsiMeetActivity.EXTRA_INCOMING, true));
        assertEquals("张老师", voice.getStringExtra(JitsiMeetActivity.EXTRA_USER_NAME));
        assertEquals(base + "/files/a.png", voice.getStringExtra(JitsiMeetActivity.EXTRA_USER_AVATAR));
        // A callee without a usable head icon still gets its name, with no avatar.
        assertEquals("李老师", voice.getStringExtra(JitsiMeetActivity.EXTRA_CALLEE_NAME));
        // The callee's user info is still set for jyt-2, but its empty icon becomes a null avatar.
        assertNull(voice.getStringExtra(JitsiMeetActivity.EXTRA_CALLEE_AVATAR));

        // With no etoh_user row for "unknown", no callee info is set at all, so the name extra is
        // absent rather than null.
        choose(params("unknown", true), "视频通话");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertFalse(video.getBooleanExtra(JitsiMeetActivity.EXTRA_AUDIO_ONLY, true));
        assertTrue(video.getBooleanExtra(JitsiMeetActivity.EXTRA_INCOMING, false));
        assertEquals("room-7", video.getStringExtra(JitsiMeetActivity.EXTRA_ROOM));
        assertFalse(video.hasExtra(JitsiMeetActivity.EXTRA_CALLEE_NAME));
    }

    @Test
    public void anInvalidServerUrlIsToastedAndAFinishingScreenGetsNoDialog() {
        // Puts an unparseable voip_url in the xjoa/local config row, which makes the voice item
        // fail before any screen starts.
        DBHelper.getDatabase().execSQL("UPDATE website_config SET voip_url = ? WHERE area_type = ? AND region = ?",
                new Object[]{"not a url", "xjoa", "local"});
        VoipHelper.showChooseVoipDialog(activity, params("jyt-2", false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Child 0 is the voice item, the same item that choose() finds by its text.
        View voice = ((ViewGroup) dialog.findViewById(R.id.popupItems)).getChildAt(0).findViewById(R.id.popupItemName);
        voice.performClick();
        // The toast is shown only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("音视频服务器地址无效", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After finish() no new dialog appears, so the latest dialog is still the one from the
        // first call.
        activity.finish();
        VoipHelper.showChooseVoipDialog(activity, params("jyt-2", false));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
