/*
 * Handles the outcome of a readiness check for a translation language. Both paths first drop the
 * outcome if isCurrentAttempt rejects the request code and key, so a stale attempt changes
 * nothing. A true result finishes preparation as ready. A false or null result, or any failure,
 * starts the download with the same callback, key and request code.
 */
package com.dw.communication;

import l5.b_2;
import app.webview.ActionCallback;
import app.webview.FailureListener;

public final class TranslationReadyCallback implements ActionCallback, FailureListener {
    public final TranslationManager target;
    public final String key;
    public final int requestCode;
    public final b_2 callback;

    public TranslationReadyCallback(int requestCode, TranslationManager target, String key, b_2 callback) {
        this.target = target;
        this.key = key;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception error) {
        TranslationManager target = this.target;
        int requestCode = this.requestCode;
        String key = this.key;
        if (!target.isCurrentAttempt(requestCode, key)) return;
        target.startDownload(callback, key, requestCode);
    }

    @Override
    public void onSuccess(Object result) {
        boolean ready = Boolean.TRUE.equals((Boolean) result);
        TranslationManager target = this.target;
        int requestCode = this.requestCode;
        String key = this.key;
        if (!target.isCurrentAttempt(requestCode, key)) return;
        if (ready) {
            target.finishPreparation(key, requestCode, true, "Translation language is ready.");
            return;
        }
        target.startDownload(callback, key, requestCode);
    }
}
