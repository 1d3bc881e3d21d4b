/*
 * Reports the start of a download by sending one DOWNLOADING progress event with zero bytes done
 * out of totalBytes.
 */
package com.dw.communication;

public final class DownloadStarter implements Runnable {
    public final CompanyChoice choice;
    public final int requestId;
    public final ClosableProgressListener listener;
    public final long totalBytes;

    public DownloadStarter(
            final CompanyChoice adapter,
            final int request,
            final ClosableProgressListener callback,
            final long totalBytes
    ) {
        choice = adapter;
        requestId = request;
        listener = callback;
        this.totalBytes = totalBytes;
    }

    @Override
    public void run() {
        // The event is skipped when the detector no longer treats requestId as its current
        // request, so a superseded request reports nothing.
        if (((LanguageDetector) choice.detector).isCurrentRequest(requestId)) {
            listener.onProgress(DownloadState.DOWNLOADING, 0L, totalBytes);
        }
    }
}
