package telemetry;

import webview.WebViewAdapter;

/** The details of a leaked-handle event: the adapter holding the reason it was reported for. */
public final class BackupWriter {

    public final WebViewAdapter reason;

    public BackupWriter(WebViewAdapter reason) {
        this.reason = reason;
    }
}
