package com.google.android.gms.internal.mlkit_genai_proofreading;

import deferred.InitMode;

import kotlin.jvm.functions.Function0;

import lazy.LazyValue;

/** A logged message type; it is only registered with its encoder. Also makes the lazy values of resolver contexts. */
public final class ik {

    /** A value computed on first use and kept (mode NONE: without a lock). */
    public static LazyValue a(InitMode mode, Function0 compute) {
        return new Kept(compute);
    }

    private static final class Kept implements LazyValue {
        private Function0 compute;
        private Object value;

        Kept(Function0 compute) {
            this.compute = compute;
        }

        Object value() {
            if (compute != null) {
                value = compute.invoke();
                compute = null;
            }
            return value;
        }
    }
}
