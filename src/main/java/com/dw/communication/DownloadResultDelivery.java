package com.dw.communication;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;

import app.async.CallTask;

/**
 * Hands the finished pack download to every registered pack listener on the main thread: a
 * settings screen redraws its packs, and a progress line shows the outcome.
 */
public final class DownloadResultDelivery implements Runnable {
    public final CallTask result;
    public final JatayuSettings pack;

    public DownloadResultDelivery(CallTask result, JatayuSettings pack) {
        this.result = result;
        this.pack = pack;
    }

    @Override
    public final void run() {
        CopyOnWriteArrayList<KeyTarget> listeners = PackDownloader.listeners;
        String message = result.flag ? "Ready on this phone." : (String) result.callback;
        for (KeyTarget selector : listeners) {
            switch (selector.keyCode) {
                case 0: {
                    JatayuSettingsActivity settings = (JatayuSettingsActivity) selector.target;
                    if (settings.usageText != null) {
                        settings.renderPacks();
                        settings.updateUsage();
                    }
                    break;
                }
                default: {
                    TextView view = (TextView) selector.target;
                    view.setVisibility(View.VISIBLE);
                    view.setText(message);
                    break;
                }
            }
        }
    }
}
