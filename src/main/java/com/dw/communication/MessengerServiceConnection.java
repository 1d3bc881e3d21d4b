/*
 * Tracks the binding to the neural voice runtime service for a VoiceRuntimeClient. On connection
 * it wraps the binder in a Messenger and resends any queued request. A disconnection, a null
 * binding or a dead binding each fail the current request with a message about falling back to the
 * phone voice, then unbind.
 */
package com.dw.communication;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

public final class MessengerServiceConnection implements ServiceConnection {
    public final VoiceRuntimeClient owner;

    public MessengerServiceConnection(VoiceRuntimeClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binding that completes after the client has closed is released at once rather than
        // kept.
        if (owner.closed) {
            owner.unbindService();
            return;
        }
        owner.service = new Messenger(binder);
        // Both connecting and losing the service clear ready, so it never carries over from an
        // earlier binding.
        owner.ready = false;
        NeuralSpeakRequest request = owner.pendingRequest;
        if (request != null) {
            owner.sendRequest(request);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.service = null;
        owner.ready = false;
        owner.failRequest("The neural voice runtime stopped; using the phone voice instead.");
        owner.unbindService();
    }

    @Override
    public final void onNullBinding(ComponentName name) {
        onServiceDisconnected(name);
    }

    @Override
    public final void onBindingDied(ComponentName name) {
        onServiceDisconnected(name);
    }
}
