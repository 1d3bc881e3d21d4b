/*
 * Callback for download progress, carrying the current state and the byte counts.
 */
package com.dw.communication;

public interface ProgressListener {
    void onProgress(DownloadState state, long bytesDownloaded, long totalBytes);
}
