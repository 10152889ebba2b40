// Stand-in for the (customised) Jitsi Meet Android SDK's org.jitsi.meet.sdk.JitsiMeetConferenceOptions and its Builder.
package org.jitsi.meet.sdk;

import java.net.URL;

public class JitsiMeetConferenceOptions {
    private final String room;
    private final URL serverURL;
    private final boolean audioOnly;
    private final boolean incomingCall;
    private final JitsiMeetUserInfo userInfo;
    private final JitsiMeetUserInfo calleeUserInfo;

    private JitsiMeetConferenceOptions(Builder builder) {
        this.room = builder.room;
        this.serverURL = builder.serverURL;
        this.audioOnly = builder.audioOnly;
        this.incomingCall = builder.incomingCall;
        this.userInfo = builder.userInfo;
        this.calleeUserInfo = builder.calleeUserInfo;
    }

    public String getRoom() {
        return room;
    }

    public URL getServerURL() {
        return serverURL;
    }

    public boolean getAudioOnly() {
        return audioOnly;
    }

    public boolean isIncomingCall() {
        return incomingCall;
    }

    public JitsiMeetUserInfo getUserInfo() {
        return userInfo;
    }

    public JitsiMeetUserInfo getCalleeUserInfo() {
        return calleeUserInfo;
    }

    public static class Builder {
        private String room;
        private URL serverURL;
        private boolean audioOnly;
        private boolean incomingCall;
        private JitsiMeetUserInfo userInfo;
        private JitsiMeetUserInfo calleeUserInfo;

        public Builder() {
        }

        public Builder setAudioOnly(boolean audioOnly) {
            this.audioOnly = audioOnly;
            return this;
        }

        public Builder setIsIncomingCall(boolean incomingCall) {
            this.incomingCall = incomingCall;
            return this;
        }

        public Builder setRoom(String room) {
            this.room = room;
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setCalleeUserInfo(JitsiMeetUserInfo calleeUserInfo) {
            this.calleeUserInfo = calleeUserInfo;
            return this;
        }

        public Builder setServerURL(URL serverURL) {
            this.serverURL = serverURL;
            return this;
        }

        /** Accepted for the caller; the stand-in screen has no welcome page. */
        public Builder setWelcomePageEnabled(boolean enabled) {
            return this;
        }

        /** Accepted for the caller; the stand-in uses no external app id. */
        public Builder setExternalAppId(String externalAppId) {
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return new JitsiMeetConferenceOptions(this);
        }
    }
}
