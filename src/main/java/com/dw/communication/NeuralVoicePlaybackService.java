/*
 * Bound service that gives clients a Messenger backed by a main-thread Handler, which passes
 * incoming messages to a ServiceMessageHandler for this service. It also owns an AppStore, created
 * in onCreate and closed in onDestroy.
 */
package com.dw.communication;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public final class NeuralVoicePlaybackService extends Service {
    public AppStore player;
    public Messenger messenger;

    /**
     * Sends type with state in arg1 and the optional data bundle. A null destination is ignored,
     * and a RemoteException, such as one from a dead receiver, is dropped.
     */
    public static void sendMessage(
            Messenger destination,
            int type,
            int state,
            Bundle data
    ) {
        if (destination == null) return;
        Message message = Message.obtain(null, type);
        message.arg1 = state;
        if (data != null) message.setData(data);
        try {
            destination.send(message);
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new AppStore(this, true);
        messenger = new Messenger(new Handler(
                Looper.getMainLooper(),
                new ServiceMessageHandler(this, 0)
        ));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        if (player != null) player.close();
        player = null;
        super.onDestroy();
    }
}
