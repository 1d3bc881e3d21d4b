package com.dw.communication;

/**
 * Receives a translation of the transcript on any thread and applies it to the transcribe dialog
 * on the UI thread. The dialog drops it when its transcript has changed since.
 */
public final class UiThreadNotifier {
    public final TranscribeDialog dialog;
    public final String source;

    public UiThreadNotifier(TranscribeDialog dialog, String source) {
        this.dialog = dialog;
        this.source = source;
    }

    /** text is the translation when valid, otherwise the message to show instead. */
    public final void accept(String text, boolean valid) {
        dialog.activity.runOnUiThread(new TaskRunnable2(dialog, source, valid, text, 7));
    }
}
