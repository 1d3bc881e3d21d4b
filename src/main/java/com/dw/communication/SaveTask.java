/*
 * Runnable that makes one AppStore.generateVoiceNoteClone call with stored arguments; mode only
 * chooses its final boolean flag.
 */
package com.dw.communication;

import app.remote.BackendClient;

import java.io.File;

public final class SaveTask implements Runnable {
    public final int mode;
    public final AppStore store;
    public final int index;
    public final String key;
    public final String value;
    public final File file;
    public final BackendClient callback;

    public SaveTask(AppStore store, int index, String key, String value,
            File file, BackendClient callback, int mode) {
        this.mode = mode;
        this.store = store;
        this.index = index;
        this.key = key;
        this.value = value;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Mode 0 passes false; every other mode, not only 1, passes true.
        switch (mode) {
            case 0: this.store.generateVoiceNoteClone(this.index, this.key, this.value, this.file, this.callback, false); return;
            default: this.store.generateVoiceNoteClone(this.index, this.key, this.value, this.file, this.callback, true); return;
        }
    }
}
