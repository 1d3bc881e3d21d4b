package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.os.IBinder;

import java.util.function.Function;

/** Turns the service binder of a connection into a client of it. */
public final class p1_2 implements Function {
    @Override
    public Object apply(Object binder) {
        return new e2_2((IBinder) binder);
    }
}
