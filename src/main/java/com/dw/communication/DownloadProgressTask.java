/*
 * Runnable that reports one download-progress update to a listener, and skips it once the request
 * it belongs to is no longer the current one.
 */
package com.dw.communication;

public final class DownloadProgressTask implements Runnable {
    public final CompanyChoice source;
    public final int index;
    public final ClosableProgressListener listener;
    public final long offset;
    public final long[] totals;

    public DownloadProgressTask(CompanyChoice source, int index, ClosableProgressListener listener, long offset, long[] totals) {
        this.source = source;
        this.index = index;
        this.listener = listener;
        this.offset = offset;
        this.totals = totals;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The total is read from the shared array when run executes, so it is the latest value
        // written there.
        if (((LanguageDetector) this.source.detector).isCurrentRequest(this.index)) {
            long total = this.totals[0];
            this.listener.onProgress(DownloadState.DOWNLOADING, this.offset, total);
        }
    }
}
