package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A binder proxy that starts request parcels with its interface token and runs two-way calls.
 */
public abstract class DecoderState extends a_2 {
    protected DecoderState(IBinder binder, String descriptor) {
        super(binder, descriptor, 0);
    }

    public Parcel createParcel() {
        return b();
    }

    public Parcel transact(Parcel request, int code) throws RemoteException {
        return m(request, code);
    }
}
