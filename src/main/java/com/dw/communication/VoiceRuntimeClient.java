/*
 * Talks to a bound voice service through Messenger. sendRequest sends a speak message (what 1)
 * with text, language and model key plus a reply Messenger. cancelPending sends a cancel message
 * (what 2) with the request id. At most one NeuralSpeakRequest is pending at a time, and
 * failRequest and cancelPending both clear it first and remove its timeout. A failure on a
 * still-current request marks the model quarantined and switches to the phone voice. close marks
 * the client closed and then resets it.
 */
package com.dw.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public final class VoiceRuntimeClient implements AutoCloseable {
    public final Context context;
    /**
     * Request timeouts are removed from this main-thread handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replies from the service arrive on the main looper through ServiceMessageHandler.
     */
    public final Messenger replyMessenger = new Messenger(
            new Handler(Looper.getMainLooper(), new ServiceMessageHandler(this, 1)));
    public final MessengerServiceConnection serviceConnection = new MessengerServiceConnection(this);
    public Messenger service;
    public NeuralSpeakRequest pendingRequest;
    public int requestCounter;
    public boolean ready;
    public boolean bound;
    public boolean closed;

    public VoiceRuntimeClient(android.content.Context context) {
        // The application context is kept, so the binding is not tied to any one activity's
        // lifetime.
        this.context = context.getApplicationContext();
    }

    public final void failRequest(String message) {
        NeuralSpeakRequest request = pendingRequest;
        // pendingRequest is cleared before anything else, so a second failure or a cancel for the
        // same request finds nothing to act on.
        pendingRequest = null;
        if (request == null) {
            return;
        }
        Runnable timeout = request.timeout;
        if (timeout != null) {
            mainHandler.removeCallbacks(timeout);
        }
        VoiceRequest voiceRequest = request.request;
        // Only a request whose generation still matches the engine's current request id, on an
        // open engine, triggers quarantine and fallback. A stale request is dropped without
        // notice.
        if (voiceRequest.generation == voiceRequest.engine.requestId.get()
                && !voiceRequest.engine.closed) {
            // Quarantine the runtime model so the phone voice is used from now on.
            EngineHealthStore runtimePrefs = voiceRequest.engine.cache;
            String modelKey = voiceRequest.key;
            String key = EngineHealthStore.sanitizeKey(modelKey);
            // commit writes synchronously, so the quarantine flag is saved, and pending_runtime
            // removed, before the fallback starts.
            runtimePrefs.prefs.edit().remove("pending_runtime").putBoolean("quarantined_" + key, true).commit();
            voiceRequest.engine.postStatus(voiceRequest.listener, message, true);
            voiceRequest.engine.postPhoneFallback(voiceRequest.generation, voiceRequest.text,
                    voiceRequest.language, voiceRequest.listener, true, "");
        }
    }

    public final void reset() {
        // The cancel message goes out while service is still set. This order matters because
        // cancelPending sends nothing once service is null.
        cancelPending();
        unbindService();
        service = null;
        ready = false;
    }

    @Override
    public final void close() {
        closed = true;
        reset();
    }

    public final void unbindService() {
        if (bound) {
            // bound is cleared before unbinding, so a failed unbind is not retried and a second
            // call does nothing.
            bound = false;
            try {
                context.unbindService(serviceConnection);
            } catch (Throwable e) {
                // Unbinding failures are ignored.
            }
        }
    }

    public final void sendRequest(NeuralSpeakRequest request) {
        Messenger currentService = service;
        // Sends only while connected and while the request is still the pending one, so a request
        // replaced or cancelled before this point never goes out.
        if (currentService == null || pendingRequest != request) {
            return;
        }
        Message message = Message.obtain(null, 1);
        // arg1 carries the request id, and replyTo tells the service where to send its answer.
        message.arg1 = request.id;
        message.replyTo = replyMessenger;
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("text", request.text);
        bundle.putString("language", request.language);
        bundle.putString("key", request.request.key);
        message.setData(bundle);
        try {
            currentService.send(message);
        } catch (android.os.RemoteException stale) {
            failRequest("The neural voice runtime disconnected; using the phone voice instead.");
        }
    }

    public final void cancelPending() {
        NeuralSpeakRequest cancelledRequest = pendingRequest;
        pendingRequest = null;
        if (cancelledRequest != null) {
            Runnable timeout = cancelledRequest.timeout;
            if (timeout != null) {
                mainHandler.removeCallbacks(timeout);
            }
        }
        // With nothing pending, id 0 is sent, so a connected service still receives a cancel.
        int cancelledId = cancelledRequest == null
                ? 0
                : cancelledRequest.id;
        Messenger currentService = service;
        if (currentService == null) {
            return;
        }
        Message message = Message.obtain(null, 2);
        message.arg1 = cancelledId;
        try {
            currentService.send(message);
        } catch (android.os.RemoteException ignored) {
        }
    }
}
