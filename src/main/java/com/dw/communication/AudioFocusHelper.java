/*
 * Owns the app's audio focus state. It keeps the application context and audio manager and
 * remembers whether focus is held. On close it marks itself closed, gives up any held focus and
 * stops its single-thread executor.
 */
package com.dw.communication;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioFocusHelper implements AutoCloseable {
    public final Context appContext;
    public final AudioManager audioManager;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService focusExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(13));
    public final AtomicBoolean closedFlag = new AtomicBoolean(false);
    public final AudioFocusListener focusListener = new AudioFocusListener(1);
    public AudioFocusRequest focusRequest;
    public boolean hasFocus;
    public volatile boolean focusLost;
    public volatile boolean closed;

    public AudioFocusHelper(Context context) {
        // Only the application context is stored, so the helper does not keep the passed context
        // itself.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;

        Object systemService = android.content.Context.AUDIO_SERVICE;
        this.audioManager = (AudioManager) applicationContext.getSystemService((String) systemService);
    }

    public final void abandonFocus() {
        AudioManager manager = this.audioManager;
        // Does nothing when the audio service was unavailable or no focus is held, so repeated
        // calls are harmless.
        if (manager != null && this.hasFocus) {
            try {
                AudioFocusRequest request = this.focusRequest;
                // Focus gained through a request object is released through that object; otherwise
                // the listener-based call is used.
                if (request != null) {
                    manager.abandonAudioFocusRequest(request);
                } else {
                    manager.abandonAudioFocus(this.focusListener);
                }
            } catch (Exception exception) {
            }

            // State is cleared even when the release call threw, since its exception is ignored.
            this.hasFocus = false;
            this.focusRequest = null;
        }
    }

    @Override
    public final void close() {
        // Both closed markers are set first, then focus is released, then running executor tasks
        // are interrupted by shutdownNow.
        this.closed = true;
        this.closedFlag.set(true);
        this.abandonFocus();
        this.focusExecutor.shutdownNow();
    }
}
