package com.dw.communication;

import java.io.File;

/**
 * Makes a voice note in the user's own voice off the UI thread. Mode 0 is the voice the user
 * chose, so a failure is reported; mode 1 is the automatic choice, which may fall back to another
 * voice.
 */
public final class CloudVoiceTask implements Runnable {
    public final AppStore engine;
    public final int requestId;
    public final String text;
    public final String languageName;
    public final File target;
    public final app.remote.BackendClient callback;
    public final int mode;

    public CloudVoiceTask(AppStore engine, int requestId, String text, String languageName, File target,
                          app.remote.BackendClient callback, int mode) {
        this.engine = engine;
        this.requestId = requestId;
        this.text = text;
        this.languageName = languageName;
        this.target = target;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public final void run() {
        engine.generateVoiceNoteClone(requestId, text, languageName, target, callback, mode == 1);
    }
}
