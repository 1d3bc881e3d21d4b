/*
 * Pushes download progress to each listener registered in PackDownloader. Settings screens
 * re-render their pack list and usage, while other targets are treated as TextViews that are shown
 * with formatted progress text.
 */
package com.dw.communication;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;

public final class StatusRefresher implements Runnable {
    public final long startMs;
    public final long endMs;

    /**
     * Only end and step are kept, as startMs and endMs; the settings argument is not stored.
     */
    public StatusRefresher(JatayuSettings start, long end, long step) {
        this.startMs = end;
        this.endMs = step;
    }

    @Override
    public final void run() {
        CopyOnWriteArrayList<KeyTarget> listeners = PackDownloader.listeners;
        // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed during
        // the loop do not break it.
        for (KeyTarget selector : listeners) {
            switch (selector.keyCode) {
                case 0: {
                    JatayuSettingsActivity settings = (JatayuSettingsActivity) selector.target;
                    // A settings screen whose usageText is still null is skipped.
                    if (settings.usageText != null) {
                        settings.renderPacks();
                        settings.updateUsage();
                    }
                    break;
                }
                default: {
                    TextView view = (TextView) selector.target;
                    view.setVisibility(View.VISIBLE);
                    view.setText(CommunicatorUtils.formatProgress(startMs, endMs));
                    break;
                }
            }
        }
    }
}
