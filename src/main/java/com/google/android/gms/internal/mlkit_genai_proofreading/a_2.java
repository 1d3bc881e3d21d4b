/*
 * A base class for Android binder proxies built on a remote IBinder and an interface descriptor.
 * Subclasses obtain a request Parcel with the interface token already written, from b or n, and
 * fill it in. They then send it with e for a one-way call, or with m or o for a call that waits
 * for a reply. Each of the three send methods recycles the request Parcel in a finally block, so
 * callers must not reuse it afterwards.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for binder proxies: writes the interface token and runs one-way or two-way transactions.
 */
public abstract class a_2 implements IInterface {
    /**
     * Kind does not change behaviour in this class: asBinder returns b for every value.
     */
    public final int a;
    public final IBinder b;
    public final String c;

    public a_2(IBinder binder, String descriptor, int kind) {
        this.a = kind;
        this.b = binder;
        this.c = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        switch (this.a) {
            case 0:
                return this.b;
            case 1:
                return this.b;
            case 2:
                return this.b;
            default:
                return this.b;
        }
    }

    /**
     * The descriptor is written first so the receiving side can check the interface token before
     * reading the arguments.
     */
    public Parcel b() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.c);
        return obtain;
    }

    public void e(Parcel parcel, int i) throws RemoteException {
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY: no reply Parcel is passed, and the call returns
            // without waiting for the remote side.
            this.b.transact(i, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    public Parcel m(Parcel parcel, int i) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.b.transact(i, parcel, obtain, 0);
            // readException rethrows an exception that the remote side wrote into the reply, so a
            // failed remote call surfaces here instead of as bad reply data.
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            // The reply is recycled before rethrowing, since the caller never receives it; on
            // success the caller owns the returned reply and must recycle it.
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Does the same as b: a freshly obtained Parcel carrying the descriptor as its interface
     * token.
     */
    public Parcel n() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.c);
        return obtain;
    }

    /**
     * Same flow as m, except the reply is returned after the try block instead of inside it.
     */
    public Parcel o(Parcel parcel, int i) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.b.transact(i, parcel, obtain, 0);
            obtain.readException();
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
        return obtain;
    }
}
