/*
 * Bundles a Qiniu upload progress handler and cancellation signal so they can be passed around as
 * one object; both are set together through the constructor and either can be replaced later
 * through its setter, with no null checks on either path.
 */
package com.selmelia.jyt.tool.entity;

import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;

public class QiNiuParam {
    private UpProgressHandler progressHandler;
    private UpCancellationSignal cancellationSignal;
    /**
     * Either argument may be null, since nothing here rejects it.
     */
    public QiNiuParam(UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }

    public UpProgressHandler getProgressHandler() {
        return progressHandler;
    }

    public void setProgressHandler(UpProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    public UpCancellationSignal getCancellationSignal() {
        return cancellationSignal;
    }

    public void setCancellationSignal(UpCancellationSignal cancellationSignal) {
        this.cancellationSignal = cancellationSignal;
    }
}
