/*
 * Runs one of two jobs on a translation engine, chosen by mode: mode 0 starts the next queued
 * offline model download, and any other mode calls prepareLanguages.
 */
package com.dw.communication;

import app.bridge.MultiHandler;

public final class OfflineTranslationRunnable implements Runnable {
    public final int mode;
    public final TranslationEngine target;

    public OfflineTranslationRunnable(TranslationEngine target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    TranslationEngine engine = this.target;
                    if (!engine.shuttingDown && !engine.paused) {
                        ModelSpec spec;
                        // Takes the next queued model unless one is already being prepared
                        synchronized (engine.downloadLock) {
                            // Setting activeDownload inside the same lock that checks it means
                            // only one run can claim a model; later runs return until it is
                            // cleared.
                            if (engine.activeDownload != null || engine.pendingDownloads.isEmpty()) {
                                return;
                            }
                            // The first key the map's iterator yields is taken, so queue order
                            // follows the map's own iteration order.
                            String key = (String) engine.pendingDownloads.keySet().iterator().next();
                            spec = (ModelSpec) engine.pendingDownloads.remove(key);
                            engine.activeDownload = spec;
                        }
                        // An installed model is reported ready without downloading; otherwise
                        // progress starts at 0 and the catalog manager downloads it with a
                        // MultiHandler on the engine.
                        if (engine.catalogManager.isInstalled(spec)) {
                            engine.onDownloadChanged(spec, true, "Offline translation is ready.");
                        } else {
                            engine.showDownloadProgress(spec, 0, "Preparing offline translation");
                            engine.catalogManager.downloadModel(spec, new MultiHandler(engine, 9));
                        }
                    }
                    return;
                }
            default:
                this.target.prepareLanguages();
                return;
        }
    }
}
