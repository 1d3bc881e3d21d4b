/*
 * Runs one of two actions as a Callable, picked by kind: 0 returns g2.g_2.c.a applied to the
 * ModelRequest target's modelName, and any other kind returns the b5.m_2 target's d(). A target
 * whose type does not match its kind throws ClassCastException when called.
 */
package com.google.android.gms.internal.mlkit_genai_proofreading;

import java.util.concurrent.Callable;

public final class CallableWrapper implements Callable {
    public final int kind;
    public final Object target;

    public CallableWrapper(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                ModelRequest modelRequest = (ModelRequest) this.target;
                return g2.g_2.c.a(modelRequest.modelName);
            default:
                return ((b5.m_2) this.target).d();
        }
    }
}
