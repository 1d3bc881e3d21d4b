package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.os.IBinder;

/**
 * A client of the bound AICore service. h holds a pending feature binding; it is read and
 * cleared under the lock f.
 */
public final class e2_2 extends a_2 {
    public final Object f = new Object();
    public Object h;

    public e2_2(IBinder binder) {
        super(binder, AiCoreClient.DESCRIPTOR, 0);
    }
}
