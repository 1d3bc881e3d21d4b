/*
 * Checks one download task for cancellation and expiry, throwing IllegalStateException for either
 * and returning normally otherwise. run asks the owner whether taskId is superseded given the
 * owner's current callback, then compares SystemClock.elapsedRealtime with deadlineMillis.
 */
package com.dw.communication;

import android.os.SystemClock;

/** Fails a model download once it is cancelled or past its deadline. */
public final class DownloadTimeoutCheck implements Action {
    public final WorkExecutorHolder downloader;
    public final int taskId;
    /**
     * Compared with elapsedRealtime, so it must be a time on that clock (milliseconds since boot),
     * not a wall-clock time.
     */
    public final long deadlineMillis;

    public DownloadTimeoutCheck(final WorkExecutorHolder owner,
                                final int downloadId, final long deadline) {
        downloader = owner;
        taskId = downloadId;
        deadlineMillis = deadline;
    }

    @Override public final void run() {
        WorkExecutorHolder owner = downloader;
        SignatureMark buffer = owner.callback;
        // Cancellation is checked first, so a superseded task reports "cancelled" even when its
        // deadline has also passed.
        if (owner.isSuperseded(taskId, buffer)) {
            throw new IllegalStateException("cancelled");
        }
        if (SystemClock.elapsedRealtime() > deadlineMillis) {
            throw new IllegalStateException("Model download timed out.");
        }
    }
}
