package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.concurrent.ObservableFuture;

import java.util.concurrent.ExecutionException;

/**
 * Talks to the AICore service over its connection: connect binds it, retrieveServiceVersion asks
 * its version (transaction 1) once bound.
 */
public final class AiCoreClient {
    public static final String DESCRIPTOR = "com.google.android.apps.aicore.aidl.IAICoreService";

    public final x1_2 connection;

    public AiCoreClient(x1_2 connection) {
        this.connection = connection;
    }

    public AiCoreClient connect() {
        connection.g();
        return this;
    }

    public ObservableFuture retrieveServiceVersion() {
        return g6_2.d(new y3_2(connection.a().a()), bound -> {
            DecoderState service = service();
            Parcel reply = service.transact(service.createParcel(), 1);
            try {
                return g6_2.b(reply.readInt());
            } finally {
                reply.recycle();
            }
        }, connection.h);
    }

    /** The proxy of the bound service; a call before the service is connected fails. */
    DecoderState service() throws RemoteException {
        l4_2 bound = connection.a().a();
        if (!bound.isDone()) {
            throw new RemoteException("AICore service is not connected");
        }
        IBinder binder;
        try {
            binder = (IBinder) g6_2.e(bound);
        } catch (ExecutionException e) {
            throw new RemoteException("AICore service is not connected");
        }
        return new DecoderState(binder, DESCRIPTOR) {
        };
    }
}
