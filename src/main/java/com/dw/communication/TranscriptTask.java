/*
 * Posts a transcription result back to its dialog: kind 0 shows a finished transcript, and any
 * other kind shows the text as an error. Both paths first require the ConnectionState to be
 * active. The success path also requires the TranscribeDialog reached through
 * progressCallback.target to be active, so a result that arrives after the dialog closes is
 * dropped.
 */
package com.dw.communication;

import android.widget.TextView;

public final class TranscriptTask implements Runnable {
    public final int kind;
    public final ConnectionState owner;
    public final String text;

    public TranscriptTask(ConnectionState instance, String transcript, int mode) {
        this.kind = mode;
        this.owner = instance;
        this.text = transcript;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ConnectionState note = this.owner;
                if (note.isActive()) {
                    // For kind 0, progressCallback.target must hold a TranscribeDialog, or the
                    // cast throws.
                    TranscribeDialog dialog = (TranscribeDialog) note.progressCallback.target;
                    if (dialog.isActive()) {
                        // The earlier result and the download flag are cleared before the new
                        // transcript is stored.
                        dialog.lastResult = null;
                        dialog.needsDownload = false;
                        String value = this.text;
                        dialog.transcriptText = value;
                        // An empty transcript skips the callback but still replaces the shown
                        // text.
                        if (!value.isEmpty()) {
                            dialog.callback.accept(value, "");
                        }
                        dialog.transcriptView.setText(value);
                        TextView status = dialog.statusText;
                        StringTranslateFunction host = dialog.host;
                        // Example: an empty transcript shows "No speech was recognized.", while
                        // any text shows the local-transcript warning; either message is localized
                        // first.
                        String message = value.isEmpty() ? "No speech was recognized."
                                : "Local transcript. Check against the original audio.";
                        status.setText(host.activity.localize(message));
                        dialog.refreshButtons();
                        // Set after refreshButtons, so this enabled state wins: the button is on
                        // exactly when the transcript is non-empty.
                        dialog.dialog.getButton(-3).setEnabled(!value.isEmpty());
                    }
                }
                return;
            }
            default: {
                ConnectionState note = this.owner;
                if (note.isActive()) {
                    note.progressCallback.showError(this.text, false);
                }
                return;
            }
        }
    }
}
