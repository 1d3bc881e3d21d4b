/*
 * Holds shared state for on-device voice transcription: a single-thread executor and an atomic
 * reference for a cached model. It also checks whether the model files are present.
 * isModelInstalled compares the exact byte size of each of the first five entries in
 * AppPrefs.whisperModelFiles against the file of that name in modelDir.
 */
package com.dw.communication;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/** Locates and checks the on-device Whisper model files. */
public abstract class VoiceModelManager {
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(13));
    public static final AtomicReference cachedModel = new AtomicReference<>();

    public static boolean isModelInstalled(Context context) {
        File directory = modelDir(context);
        ModelFile[] files = AppPrefs.whisperModelFiles;
        // Only sizes are compared; a missing file has length 0, so it passes only when its
        // expected size is 0.
        for (int i = 0; i < 5; i++) {
            ModelFile file = files[i];
            if (new File(directory, (String) file.name).length() != file.bytes) return false;
        }
        return true;
    }

    /**
     * Lives under the no-backup directory, which is excluded from Android auto-backup. Renaming
     * the folder makes files already downloaded invisible to isModelInstalled.
     */
    public static File modelDir(Context context) {
        return new File(
                context.getNoBackupFilesDir(),
                "voice-transcription/whisper-tiny-65176e2deb88badc814a94058666cadccc29b61c"
        );
    }

}
