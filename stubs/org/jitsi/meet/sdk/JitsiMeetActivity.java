// Stand-in for the Jitsi Meet Android SDK's org.jitsi.meet.sdk.JitsiMeetActivity (a plain screen; joins no meeting).
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class JitsiMeetActivity extends Activity {
    public static final String EXTRA_ROOM = "room";
    public static final String EXTRA_SERVER_URL = "serverURL";
    public static final String EXTRA_AUDIO_ONLY = "audioOnly";
    public static final String EXTRA_INCOMING = "incoming";
    public static final String EXTRA_USER_NAME = "userDisplayName";
    public static final String EXTRA_USER_AVATAR = "userAvatar";
    public static final String EXTRA_CALLEE_NAME = "calleeDisplayName";
    public static final String EXTRA_CALLEE_AVATAR = "calleeAvatar";

    /**
     * Starts this screen with the options' values as Intent extras.
     */
    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        // Spreads the options into plain extras for the tests to read, unlike the Jitsi SDK, which
        // passes the options object as one extra.
        Intent intent = new Intent(context, JitsiMeetActivity.class);
        intent.putExtra(EXTRA_ROOM, options.getRoom());
        intent.putExtra(EXTRA_SERVER_URL, options.getServerURL() != null ? options.getServerURL().toString() : null);
        intent.putExtra(EXTRA_AUDIO_ONLY, options.getAudioOnly());
        intent.putExtra(EXTRA_INCOMING, options.isIncomingCall());
        JitsiMeetUserInfo user = options.getUserInfo();
        if (user != null) {
            intent.putExtra(EXTRA_USER_NAME, user.getDisplayName());
            intent.putExtra(EXTRA_USER_AVATAR, user.getAvatar() != null ? user.getAvatar().toString() : null);
        }
        JitsiMeetUserInfo callee = options.getCalleeUserInfo();
        if (callee != null) {
            intent.putExtra(EXTRA_CALLEE_NAME, callee.getDisplayName());
            intent.putExtra(EXTRA_CALLEE_AVATAR, callee.getAvatar() != null ? callee.getAvatar().toString() : null);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView roomView = new TextView(this);
        // Only shows the room name; the Jitsi SDK's screen joins the conference here.
        roomView.setText(getIntent().getStringExtra(EXTRA_ROOM));
        setContentView(roomView);
    }
}
