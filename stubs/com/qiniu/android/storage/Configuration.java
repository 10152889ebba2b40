// Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.Configuration and its Builder.
package com.qiniu.android.storage;

import com.qiniu.android.common.FixedZone;

public class Configuration {
    /** Upload host (host[:port]) of the configured zone, or null when no zone was set. */
    final String upHost;

    private Configuration(Builder builder) {
        this.upHost = builder.zone != null ? builder.zone.getUpHost() : null;
    }

    public static class Builder {
        private FixedZone zone;

        public Builder zone(FixedZone zone) {
            this.zone = zone;
            return this;
        }

        /** Accepted for the callers; this stand-in keeps no resumable-upload records. */
        public Builder recorder(FileRecorder recorder, KeyGenerator keyGenerator) {
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
