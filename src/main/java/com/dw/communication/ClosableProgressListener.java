/*
 * One listener class serving two owners: onResult treats the closeable as a CallService,
 * onProgress treats it as a GrammarDialog, so each instance must be built with the owner matching
 * the callback it will receive. Both callbacks do nothing once the owner is closed or its current
 * id differs from the one captured at construction.
 */
package com.dw.communication;

public final class ClosableProgressListener implements ProgressListener {
    public final AutoCloseable closeable;
    /**
     * Id captured when the request started; comparing it with the owner's current id discards
     * results from requests that were replaced.
     */
    public final int requestId;

    public ClosableProgressListener(AutoCloseable closeable, int requestId) {
        this.closeable = closeable;
        this.requestId = requestId;
    }

    public void onResult(String text, boolean cancelled) {
        CallService service = (CallService) this.closeable;
        if (!service.closed) {
            int sessionId = service.sessionId;
            int requestId = this.requestId;
            if (requestId != sessionId) {
                return;
            }
            if (service.listener != null) {
                service.preparing = false;
                // Cancelled or blank text is not forwarded, but the next request still starts
                // either way.
                if (!cancelled && !text.trim().isEmpty()) {
                    service.listener.onOriginal(text, true);
                }
                service.startNextRequest(requestId);
            }
        }
    }

    @Override
    public void onProgress(DownloadState state, long downloaded, long total) {
        GrammarDialog dialog = (GrammarDialog) this.closeable;
        if (!dialog.closed) {
            int requestId = dialog.requestId;
            if (this.requestId == requestId) {
                // When the download finishes for a dialog opened only to download, the flag is
                // cleared first, so the language is enabled and the change callback fires once
                // even if READY arrives again.
                if (state == DownloadState.READY && dialog.downloadOnly) {
                    dialog.downloadOnly = false;
                    LanguageDetector.setLanguageEnabled(dialog.activity, dialog.language, true);
                    dialog.onChanged.run();
                }
                dialog.updateState(state, downloaded, total);
            }
        }
    }
}
