/*
 * Relays text-to-speech progress to either an AppStore or a MiniAppActivity. In mode 0 each
 * utterance id is looked up first among pending voice-note files, then among active playback
 * slots. Done and error remove the entry, so each utterance is finished once, while start only
 * reads the slot. The other modes do no work on the TTS callback thread and post every callback to
 * the activity's UI thread.
 */
package com.dw.communication;

import android.speech.tts.UtteranceProgressListener;

/**
 * Mode 0 serves a AppStore. Other modes forward each callback to a MiniAppActivity's
 * UI thread with a MiniAppVoiceTask code: 0 error, 1 done, 2 start, 3 one-argument error.
 */
public final class TtsProgressListener extends UtteranceProgressListener {
    public final int mode;
    public final Object owner;

    public TtsProgressListener(Object object, int n) {
        this.mode = n;
        this.owner = object;
    }

    @Override
    public final void onDone(String utteranceId) {
        switch (this.mode) {
            case 0: {
                AppStore engine = (AppStore) this.owner;
                // A pending voice-note file takes priority, and its finishing work is handed to
                // the engine's executor.
                StorageLocation location = (StorageLocation) engine.pendingFiles.remove(utteranceId);

                if (location != null) {
                    engine.executor.execute(new DispatchRunnable2(this, location, 1));
                } else {
                    // Otherwise the playback slot is cancelled, then finishIfCurrent receives its
                    // index and source.
                    TaskSlot slot = (TaskSlot) engine.activeTasks.remove(utteranceId);

                    if (slot != null) {
                        engine.cancelSlot(slot);
                        engine.finishIfCurrent(slot.index, slot.source);
                    }
                }
                break;
            }
            default: {
                MiniAppActivity activity = (MiniAppActivity) this.owner;
                activity.runOnUiThread(new MiniAppVoiceTask(this, utteranceId, 1));
                break;
            }
        }
    }

    @Override
    public final void onError(String utteranceId) {
        switch (this.mode) {
            case 0:
                // In mode 0 the one-argument form goes to the two-argument handling with code -1,
                // which that handling never reads.
                onError(utteranceId, -1);
                break;
            default:
                MiniAppActivity activity = (MiniAppActivity) this.owner;
                activity.runOnUiThread(new MiniAppVoiceTask(this, utteranceId, 3));
                break;
        }
    }

    @Override
    public final void onError(String utteranceId, int n) {
        switch (this.mode) {
            case 0: {
                AppStore engine = (AppStore) this.owner;
                StorageLocation location = (StorageLocation) engine.pendingFiles.remove(utteranceId);

                if (location != null) {
                    // A voice-note failure goes to the engine's failure handler. A playback
                    // failure also posts a status message to the slot's listener, using the slot's
                    // enabled setting.
                    engine.handleVoiceNoteFailure(location);
                } else {
                    TaskSlot slot = (TaskSlot) engine.activeTasks.remove(utteranceId);

                    if (slot != null) {
                        ResultListener listener = slot.source;
                        engine.cancelSlot(slot);
                        engine.postStatus(listener, "The phone voice could not play this translation", slot.enabled);
                        engine.finishIfCurrent(slot.index, listener);
                    }
                }
                break;
            }
            default: {
                MiniAppActivity activity = (MiniAppActivity) this.owner;
                activity.runOnUiThread(new MiniAppVoiceTask(this, utteranceId, 0));
                break;
            }
        }
    }

    @Override
    public final void onStart(String utteranceId) {
        switch (this.mode) {
            case 0: {
                AppStore engine = (AppStore) this.owner;
                // Uses get, not remove, so the slot stays registered for the later done or error
                // callback.
                TaskSlot slot = (TaskSlot) engine.activeTasks.get(utteranceId);

                if (slot != null) {
                    ResultListener listener = slot.source;
                    // The start notice for the slot's listener is posted through the engine's main
                    // handler.
                    engine.mainHandler.post(new DelayedTask(listener, 3, 0));
                }
                break;
            }
            default: {
                MiniAppActivity activity = (MiniAppActivity) this.owner;
                activity.runOnUiThread(new MiniAppVoiceTask(this, utteranceId, 2));
                break;
            }
        }
    }
}
