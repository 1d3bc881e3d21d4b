/*
 * Sends a translated voice note when run. The MainActivity and the Conversation2 come from the
 * BackendClient's tertiary and context fields, and the call passes them the audio file, its
 * length, the audio/mpeg type and a fixed caption.
 */
package com.dw.communication;

import app.remote.BackendClient;

import java.io.File;

public final class SaveAudioTask implements Runnable {
            public final long length;
            public final File audioFile;
            public final BackendClient request;

            public SaveAudioTask(BackendClient request, File audioFile, long length, int kind) {
                this.request = request;
                this.audioFile = audioFile;
                this.length = length;
            }

            /**
             * If tertiary or context holds some other type, run throws ClassCastException.
             */
            @Override public final void run() {
                BackendClient pending = request;
                File file = audioFile;
                long duration = length;
                ((MainActivity) pending.tertiary).sendAudioMessage(
                        (Conversation2) pending.context, file, duration, "audio/mpeg", "Translated voice note");
            }
        }
