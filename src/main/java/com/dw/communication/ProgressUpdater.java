package com.dw.communication;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows peer-download progress on the main thread (posted by TranslationCallback kind 1). The
 * value is per mille (0-1000): the bar gets max 1000 and that value, and the text shows the
 * percentage with one decimal plus the bytes received so far, for example "25.0% · 12 MB of
 * 48 MB". Nothing is updated once the activity is finishing or destroyed.
 */
public final class ProgressUpdater implements Runnable {
    public final MainActivity activity;
    public final ProgressBar progressBar;
    public final int perMille;
    public final TextView percentText;
    public final long bytesDone;
    public final long bytesTotal;

    public ProgressUpdater(MainActivity activity, ProgressBar progressBar, int perMille, TextView percentText,
                           long bytesDone, long bytesTotal) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.perMille = perMille;
        this.percentText = percentText;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        int value = Math.max(0, Math.min(1000, perMille));
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(1000);
            progressBar.setProgress(value);
        }
        if (percentText != null) {
            String text = String.format(Locale.US, "%.1f%%", value / 10.0);
            if (bytesTotal > 0L) {
                text += " \u00b7 " + CommunicatorUtils.formatBytes(bytesDone) + " / "
                        + CommunicatorUtils.formatBytes(bytesTotal);
            }
            percentText.setText(text);
        }
    }
}
