package com.dw.communication;

import app.bridge.MultiHandler;

/**
 * Hands one model download's progress to the screen behind the callback, on the main thread. The
 * callback's kind says which screen it is, as in DeferredAction kind 8: 7 the Jatayu AI settings,
 * which redraw their packs from what is on disk; 5 the complete offline set, which counts finished
 * models only; any other kind the translation engine's download banner.
 */
public final class TaggedTask4 implements Runnable {
    public final MultiHandler callback;
    public final ModelSpec model;
    public final int percent;
    public final String status;

    public TaggedTask4(MultiHandler callback, ModelSpec model, int percent, String status) {
        this.callback = callback;
        this.model = model;
        this.percent = percent;
        this.status = status;
    }

    @Override
    public final void run() {
        switch (callback.kind) {
            case 7:
                ((JatayuSettingsActivity) callback.target).renderPacks();
                return;
            case 5:
                return;
            default:
                ((TranslationEngine) callback.target).showDownloadProgress(model, percent, status);
        }
    }
}
