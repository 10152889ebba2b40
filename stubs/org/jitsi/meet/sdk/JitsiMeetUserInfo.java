// Stand-in for the Jitsi Meet Android SDK's org.jitsi.meet.sdk.JitsiMeetUserInfo (one participant's identity).
package org.jitsi.meet.sdk;

import java.net.URL;

/**
 * Holds a user id, display name and avatar URL in unchecked fields.
 */
public class JitsiMeetUserInfo {
    private String userId;
    private String displayName;
    private URL avatar;

    public JitsiMeetUserInfo() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setAvatar(URL avatar) {
        this.avatar = avatar;
    }

    public URL getAvatar() {
        return avatar;
    }
}
