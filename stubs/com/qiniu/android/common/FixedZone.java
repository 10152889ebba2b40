// Stand-in for the Qiniu Android SDK's com.qiniu.android.common.FixedZone (upload hosts given by the caller).
package com.qiniu.android.common;

public class FixedZone {
    private final String[] upDomains;

    /**
     * @param upDomains upload hosts as host[:port] without scheme; the first one is used
     */
    public FixedZone(String[] upDomains) {
        this.upDomains = upDomains;
    }

    /** First upload host, or null when none is given. Read by UploadManager. */
    public String getUpHost() {
        return upDomains != null && upDomains.length > 0 ? upDomains[0] : null;
    }
}
